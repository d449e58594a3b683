/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.annotation.source;

public enum SourceClusterSupport {
  DEFAULT_ALL_NODES
}
