/*
 * Holds a message attribute's data type together with a string value and a binary stream, any of
 * which may be null. In the tests, a String attribute comes back with a null stream and a Binary
 * one comes back with a readable stream.
 */
package org.mule.extension.sqs.api.model;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Objects;

/**
 * A message attribute: its data type and its string or binary value.
 */
public class MessageAttributeValue implements Serializable {

  private static final long serialVersionUID = -1726845109937826914L;

  private String stringValue;
  /**
   * The getter returns this stream as stored, so once a caller reads it, as MessageOperationsTest
   * does with readAllBytes, the bytes are gone for every later reader.
   */
  private InputStream binaryValue;
  private String dataType;

  public String getStringValue() {
    return stringValue;
  }

  public InputStream getBinaryValue() {
    return binaryValue;
  }

  public String getDataType() {
    return dataType;
  }

  public MessageAttributeValue() {}

  public MessageAttributeValue(String stringValue, InputStream binaryValue, String dataType) {
    this.stringValue = stringValue;
    this.binaryValue = binaryValue;
    this.dataType = dataType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    MessageAttributeValue that = (MessageAttributeValue) o;
    // InputStream does not override equals, so the binary values match only when both fields hold
    // the same stream object or both are null.
    return Objects.equals(stringValue, that.stringValue) &&
        Objects.equals(binaryValue, that.binaryValue) &&
        Objects.equals(dataType, that.dataType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(stringValue, binaryValue, dataType);
  }
}
