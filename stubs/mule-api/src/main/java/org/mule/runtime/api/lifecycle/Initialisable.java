/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.api.lifecycle;

public interface Initialisable {

  void initialise() throws InitialisationException;
}
