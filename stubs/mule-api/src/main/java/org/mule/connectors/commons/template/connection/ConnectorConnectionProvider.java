/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.connectors.commons.template.connection;

import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;

/**
 * Disconnects and validates through the connection itself: a validation that throws is a failure
 * carrying what it threw.
 */
public abstract class ConnectorConnectionProvider<C extends ConnectorConnection> implements ConnectionProvider<C> {

  @Override
  public void disconnect(C connection) {
    connection.disconnect();
  }

  @Override
  public ConnectionValidationResult validate(C connection) {
    try {
      connection.validate();
      return ConnectionValidationResult.success();
    } catch (Exception e) {
      return ConnectionValidationResult.failure(e.getMessage(), e);
    }
  }
}
