/*
 * Value object that names one message in a batch delete by an entry id and its receipt handle;
 * both fields may be null and both take part in equality and hashing.
 */
package org.mule.extension.sqs.api.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Encloses a receipt handle and an entry ID for each message in DeleteMessageBatch.
 */
public class DeleteMessageBatchRequestEntry implements Serializable  {
  private static final long serialVersionUID = 7843897881967927145L;
  private String id;
  private String receiptHandle;

  public String getId() {
    return id;
  }

  public String getReceiptHandle() {
    return receiptHandle;
  }

  public DeleteMessageBatchRequestEntry() {}

  public DeleteMessageBatchRequestEntry(String id, String receiptHandle) {
    this.id = id;
    this.receiptHandle = receiptHandle;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // Requires an exact class match, so a subclass instance never equals a plain entry even when
    // its fields match; the class is not final.
    if (o == null || getClass() != o.getClass())
      return false;
    DeleteMessageBatchRequestEntry that = (DeleteMessageBatchRequestEntry) o;
    return Objects.equals(id, that.id) &&
        Objects.equals(receiptHandle, that.receiptHandle);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, receiptHandle);
  }
}
