/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.annotation.error;

import java.util.Set;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * Tells the error types an operation can raise.
 */
public interface ErrorTypeProvider {

  Set<ErrorTypeDefinition> getErrorTypes();
}
