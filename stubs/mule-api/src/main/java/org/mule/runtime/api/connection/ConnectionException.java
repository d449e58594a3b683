/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.api.connection;

import org.mule.runtime.api.exception.MuleException;

/**
 * A connection could not be made or was lost. The connection it concerns may be given.
 */
public class ConnectionException extends MuleException {

  private final Object connection;

  public ConnectionException(String message, Throwable cause) {
    super(message, cause);
    this.connection = null;
  }

  public ConnectionException(Throwable cause, Object connection) {
    super(cause.getMessage(), cause);
    this.connection = connection;
  }

  public Object getConnection() {
    return connection;
  }
}
