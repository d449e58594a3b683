/*
 * Serializable result of a send: the message id plus the two digest strings named after the body
 * and the attributes. All three are nullable and are compared field by field.
 */
package org.mule.extension.sqs.api.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The MD5OfMessageBody and MessageId elements.
 */
public final class SendMessageResult implements Serializable{
  private static final long serialVersionUID = -3553562641340815153L; 
  
  private String mD5OfMessageBody;
  private String mD5OfMessageAttributes;
  private String messageId;

  public String getMD5OfMessageBody() {
    return mD5OfMessageBody;
  }

  public String getMD5OfMessageAttributes() {
    return mD5OfMessageAttributes;
  }

  public String getMessageId() {
    return messageId;
  }

  public SendMessageResult() {}

  /**
   * The argument order is body digest, attribute digest, then id; swapping the two digest strings
   * still compiles but stores each in the other's field.
   */
  public SendMessageResult(String mD5OfMessageBody, String mD5OfMessageAttributes, String messageId) {
    this.mD5OfMessageBody = mD5OfMessageBody;
    this.mD5OfMessageAttributes = mD5OfMessageAttributes;
    this.messageId = messageId;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    SendMessageResult that = (SendMessageResult) o;
    // All three fields must match, and Objects.equals makes two null digests count as equal.
    return Objects.equals(mD5OfMessageBody, that.mD5OfMessageBody) &&
        Objects.equals(mD5OfMessageAttributes, that.mD5OfMessageAttributes) &&
        Objects.equals(messageId, that.messageId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mD5OfMessageBody, mD5OfMessageAttributes, messageId);
  }
}
