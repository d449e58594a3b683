/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.values;

import java.util.Set;

import org.mule.runtime.api.value.Value;

/**
 * Offers the values a parameter can take.
 */
public interface ValueProvider {

  Set<Value> resolve();
}
