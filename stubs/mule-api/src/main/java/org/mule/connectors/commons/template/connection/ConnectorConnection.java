/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.connectors.commons.template.connection;

public interface ConnectorConnection {

  void disconnect();

  void validate();
}
