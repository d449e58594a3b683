/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.runtime.exception;

/**
 * Turns what an extension's operation throws into the exception the host reports.
 */
public abstract class ExceptionHandler {

  public abstract Exception enrichException(Exception e);
}
