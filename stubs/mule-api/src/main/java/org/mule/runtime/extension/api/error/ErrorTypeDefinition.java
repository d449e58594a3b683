/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.error;

import java.util.Optional;

/**
 * An error type of an extension, usually an enum constant, and the type it specialises.
 */
public interface ErrorTypeDefinition<E extends Enum<E>> {

  default Optional<ErrorTypeDefinition<? extends Enum<?>>> getParent() {
    return Optional.empty();
  }
}
