/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.api.value;

public interface Value {

  String getId();

  String getDisplayName();
}
