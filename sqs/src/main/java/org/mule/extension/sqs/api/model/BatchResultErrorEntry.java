/*
 * Holds one failed entry of a batch request as four fields that only the four-argument constructor
 * sets. The no-argument constructor leaves every field null. Equality and hash code both use all
 * four fields, so two entries with the same id, fault flag, code and message are equal and hash
 * alike.
 */
package org.mule.extension.sqs.api.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The entry of a batch request that failed: its ID, whether the sender was at fault, and the error
 * code and message.
 */
public final class BatchResultErrorEntry implements Serializable {

  private static final long serialVersionUID = 4197382620462856171L;

  private String id;
  /**
   * A boxed Boolean, so it can be null as well as true or false. MessageOperationsTest expects
   * true for an entry that AWS rejected with code InvalidParameterValue.
   */
  private Boolean senderFault;
  private String code;
  private String message;

  public String getId() {
    return id;
  }

  public Boolean getSenderFault() {
    return senderFault;
  }

  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public BatchResultErrorEntry() {}

  public BatchResultErrorEntry(String id, Boolean senderFault, String code, String message) {
    this.id = id;
    this.senderFault = senderFault;
    this.code = code;
    this.message = message;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    BatchResultErrorEntry that = (BatchResultErrorEntry) o;
    // Objects.equals treats two nulls as equal, so two entries built with the no-argument
    // constructor are equal.
    return Objects.equals(id, that.id) &&
        Objects.equals(senderFault, that.senderFault) &&
        Objects.equals(code, that.code) &&
        Objects.equals(message, that.message);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, senderFault, code, message);
  }
}
