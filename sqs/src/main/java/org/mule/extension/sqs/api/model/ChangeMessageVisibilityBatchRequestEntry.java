/*
 * Value object for one entry of a batch visibility change: an entry id, the receipt handle of the
 * message, and a timeout. Equality and hashing use all three fields, compared null-safely.
 */
package org.mule.extension.sqs.api.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Encloses a receipt handle, an entry ID and a visibility timeout for a message in a change message visibility batch.
 */
public final class ChangeMessageVisibilityBatchRequestEntry implements Serializable {

  /**
   * Declared explicitly, so the serialized form is not tied to an identifier the JVM would
   * otherwise compute from the class structure.
   */
  private static final long serialVersionUID = 6881387435746113178L;
  private String id;
  private String receiptHandle;
  /**
   * Boxed, so it may be null; equals treats two null timeouts as equal.
   */
  private Integer visibilityTimeout;

  public String getId() {
    return id;
  }

  public String getReceiptHandle() {
    return receiptHandle;
  }

  public Integer getVisibilityTimeout() {
    return visibilityTimeout;
  }

  public ChangeMessageVisibilityBatchRequestEntry() {}

  public ChangeMessageVisibilityBatchRequestEntry(String id, String receiptHandle, Integer visibilityTimeout) {
    this.id = id;
    this.receiptHandle = receiptHandle;
    this.visibilityTimeout = visibilityTimeout;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    ChangeMessageVisibilityBatchRequestEntry that = (ChangeMessageVisibilityBatchRequestEntry) o;
    return Objects.equals(id, that.id) &&
        Objects.equals(receiptHandle, that.receiptHandle) &&
        Objects.equals(visibilityTimeout, that.visibilityTimeout);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, receiptHandle, visibilityTimeout);
  }

}
