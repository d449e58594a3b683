/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.exception;

import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * An extension's failure, carrying the error type it is raised as.
 */
public class ModuleException extends MuleRuntimeException {

  private final ErrorTypeDefinition<? extends Enum<?>> type;

  public ModuleException(ErrorTypeDefinition<? extends Enum<?>> type, Throwable cause) {
    this(cause.getMessage(), type, cause);
  }

  public ModuleException(String message, ErrorTypeDefinition<? extends Enum<?>> type) {
    this(message, type, null);
  }

  public ModuleException(String message, ErrorTypeDefinition<? extends Enum<?>> type, Throwable cause) {
    super(message, cause);
    this.type = type;
  }

  public ErrorTypeDefinition<? extends Enum<?>> getType() {
    return type;
  }
}
