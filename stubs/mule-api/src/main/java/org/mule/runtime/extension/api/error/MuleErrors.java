/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.error;

public enum MuleErrors implements ErrorTypeDefinition<MuleErrors> {
  CONNECTIVITY, SECURITY, UNKNOWN
}
