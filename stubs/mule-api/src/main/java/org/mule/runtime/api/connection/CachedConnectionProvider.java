/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.api.connection;

/**
 * A provider whose connections the host keeps and hands out again.
 */
public interface CachedConnectionProvider<C> extends ConnectionProvider<C> {
}
