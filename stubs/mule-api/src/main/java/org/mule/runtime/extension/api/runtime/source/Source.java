/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.runtime.source;

import org.mule.runtime.api.exception.MuleException;

/**
 * A message source: started with the callback that takes what it produces, then stopped.
 */
public abstract class Source<T, A> {

  public abstract void onStart(SourceCallback<T, A> sourceCallback) throws MuleException;

  public abstract void onStop();
}
