/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.api.lifecycle;

import org.mule.runtime.api.exception.MuleException;

public class InitialisationException extends MuleException {

  public InitialisationException(String message, Throwable cause) {
    super(message, cause);
  }
}
