/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.runtime.source;

/**
 * What the host keeps for the messages that one source thread hands on.
 */
public interface SourceCallbackContext {
}
