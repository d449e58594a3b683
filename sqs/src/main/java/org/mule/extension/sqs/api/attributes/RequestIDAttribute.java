/*
 * Serializable holder for one request ID string, set only through the constructor and null when
 * built with the no-argument one.
 */
package org.mule.extension.sqs.api.attributes;

import java.io.Serializable;

/**
 * Request ID of a request.
 */
public class RequestIDAttribute implements Serializable {

  private String requestId;

  public RequestIDAttribute() {}

  public RequestIDAttribute(String requestId) {
    this.requestId = requestId;
  }

  public String getRequestId() {
    return requestId;
  }

}
