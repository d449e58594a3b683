/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.api.exception;

public class MuleRuntimeException extends RuntimeException {

  public MuleRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
