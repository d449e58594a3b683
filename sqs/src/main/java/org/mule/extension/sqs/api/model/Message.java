/*
 * Serializable snapshot of one SQS message: its id, receipt handle, body, delay, group and
 * deduplication ids, and a map of named attribute values. Values are set through the all-fields
 * constructor and read through getters, with no setters; equality and hashing cover every field.
 */
package org.mule.extension.sqs.api.model;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * An Amazon SQS message.
 */
public class Message implements Serializable{

  private static final long serialVersionUID = -4881777668266211417L;
  private String id;
  private String receiptHandle;
  private String body;
  /**
   * Boxed, so it may be null; equals and hashCode handle that through Objects.
   */
  private Integer delaySeconds;
  private String groupId;
  private String deduplicationId;
  /**
   * Stored by reference from the constructor and returned as is, so changes to the caller's map
   * alter this message and its hash code.
   */
  private Map<String, MessageAttributeValue> messageAttributes;

  public String getId() {
    return id;
  }

  public String getReceiptHandle() {
    return receiptHandle;
  }

  public String getBody() {
    return body;
  }

  public Integer getDelaySeconds() {
    return delaySeconds;
  }

  public String getGroupId() {
    return groupId;
  }

  public Map<String, MessageAttributeValue> getMessageAttributes() {
    return messageAttributes;
  }

  public String getDeduplicationId() {
    return deduplicationId;
  }

  public Message() {

  }

  public Message(String id, String receiptHandle, String body, Integer delaySeconds, String groupId,
                 String deduplicationId, Map<String, MessageAttributeValue> messageAttributes) {
    this.id = id;
    this.receiptHandle = receiptHandle;
    this.body = body;
    this.delaySeconds = delaySeconds;
    this.groupId = groupId;
    this.deduplicationId = deduplicationId;
    this.messageAttributes = messageAttributes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Message message = (Message) o;
    // Includes receiptHandle, so two copies with the same id and body but different receipt
    // handles compare unequal.
    return Objects.equals(id, message.id) &&
        Objects.equals(receiptHandle, message.receiptHandle) &&
        Objects.equals(body, message.body) &&
        Objects.equals(delaySeconds, message.delaySeconds) &&
        Objects.equals(groupId, message.groupId) &&
        Objects.equals(deduplicationId, message.deduplicationId) &&
        Objects.equals(messageAttributes, message.messageAttributes);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, receiptHandle, body, delaySeconds, groupId, deduplicationId, messageAttributes);
  }
}
