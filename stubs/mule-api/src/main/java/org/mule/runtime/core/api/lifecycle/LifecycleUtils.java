/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.core.api.lifecycle;

import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;

public final class LifecycleUtils {

  private LifecycleUtils() {}

  /**
   * Initialises the object when it is {@link Initialisable}; anything else, null included, is left alone.
   */
  public static void initialiseIfNeeded(Object object) throws InitialisationException {
    if (object instanceof Initialisable) {
      ((Initialisable) object).initialise();
    }
  }
}
