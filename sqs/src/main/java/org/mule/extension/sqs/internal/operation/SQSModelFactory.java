/*
 * Converts between the connector's own SQS model classes and the AWS SDK's model classes, in both
 * directions. Request helpers turn connector batch entries, messages and attribute maps into SDK
 * objects, reading each binary attribute stream fully into a ByteBuffer; result helpers turn SDK
 * batch results and received messages into connector types, exposing binary attributes as streams
 * over the SDK buffers. Every method is static and keeps no state, and each request list or map
 * converter treats null or empty input as an empty result.
 */
package org.mule.extension.sqs.internal.operation;

import com.amazonaws.services.sqs.model.SendMessageBatchRequestEntry;
import com.amazonaws.services.sqs.model.SendMessageBatchResult;
import com.amazonaws.services.sqs.model.SendMessageBatchResultEntry;
import com.fasterxml.jackson.databind.util.ByteBufferBackedInputStream;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.extension.sqs.api.model.BatchResult;
import org.mule.extension.sqs.api.model.BatchResultErrorEntry;
import org.mule.extension.sqs.api.model.ChangeMessageVisibilityBatchRequestEntry;
import org.mule.extension.sqs.api.model.DeleteMessageBatchRequestEntry;
import org.mule.extension.sqs.api.model.Message;
import org.mule.extension.sqs.api.model.MessageAttributeValue;
import org.mule.extension.sqs.api.model.SendMessageResult;
import org.mule.runtime.core.api.util.IOUtils;

public class SQSModelFactory {

    /**
     * Private so the class cannot be instantiated; it is used only through its static methods.
     */
    private SQSModelFactory() {}

    /**
     * Copies the four SDK fields positionally into the connector entry: id, sender fault flag,
     * error code and message.
     */
    public static BatchResultErrorEntry transform(com.amazonaws.services.sqs.model.BatchResultErrorEntry awsBatchResultErrorEntry) {
        return new BatchResultErrorEntry(awsBatchResultErrorEntry.getId(), awsBatchResultErrorEntry.getSenderFault(),
                awsBatchResultErrorEntry.getCode(), awsBatchResultErrorEntry.getMessage());
    }

    /**
     * Builds one SDK entry per input entry, in input order, copying id, receipt handle and
     * visibility timeout without checking them; a null or empty list yields a new empty mutable
     * list.
     */
    public static List<com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchRequestEntry> getChangeMessageVisibilityBatchRequestEntries(
            List<ChangeMessageVisibilityBatchRequestEntry> requestEntries) {
        List<com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchRequestEntry> awsRequestEntries = new ArrayList<>();
        if (requestEntries != null && !requestEntries.isEmpty()) {
            for (ChangeMessageVisibilityBatchRequestEntry requestEntry : requestEntries) {
                com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchRequestEntry awsRequestEntry =
                        new com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchRequestEntry();
                awsRequestEntry.setId(requestEntry.getId());
                awsRequestEntry.setReceiptHandle(requestEntry.getReceiptHandle());
                awsRequestEntry.setVisibilityTimeout(requestEntry.getVisibilityTimeout());
                awsRequestEntries.add(awsRequestEntry);
            }
        }
        return awsRequestEntries;
    }

    /**
     * Same conversion as for visibility changes, but only id and receipt handle are copied.
     */
    public static List<com.amazonaws.services.sqs.model.DeleteMessageBatchRequestEntry> getDeleteMessageBatchRequestEntries(
            List<DeleteMessageBatchRequestEntry> requestEntries) {
        List<com.amazonaws.services.sqs.model.DeleteMessageBatchRequestEntry> awsRequestEntries = new ArrayList<>();
        if (requestEntries != null && !requestEntries.isEmpty()) {
            for (DeleteMessageBatchRequestEntry requestEntry : requestEntries) {
                com.amazonaws.services.sqs.model.DeleteMessageBatchRequestEntry awsRequestEntry =
                        new com.amazonaws.services.sqs.model.DeleteMessageBatchRequestEntry();
                awsRequestEntry.setId(requestEntry.getId());
                awsRequestEntry.setReceiptHandle(requestEntry.getReceiptHandle());
                awsRequestEntries.add(awsRequestEntry);
            }
        }
        return awsRequestEntries;
    }

    /**
     * Returns a new HashMap with the input's keys, empty when the input is null or empty; each
     * value becomes an SDK attribute with the same data type and string value.
     */
    public static Map<String, com.amazonaws.services.sqs.model.MessageAttributeValue> getMessageAttributes(
            Map<String, MessageAttributeValue> messageAttributes) {
        Map<String, com.amazonaws.services.sqs.model.MessageAttributeValue> awsMessageAttributes = new HashMap<>();
        if (messageAttributes != null && !messageAttributes.isEmpty()) {
            for (Map.Entry<String, MessageAttributeValue> entry : messageAttributes.entrySet()) {
                MessageAttributeValue attributeValue = entry.getValue();

                com.amazonaws.services.sqs.model.MessageAttributeValue awsMsgAttributeValue =
                        new com.amazonaws.services.sqs.model.MessageAttributeValue();
                awsMsgAttributeValue.setDataType(attributeValue.getDataType());
                awsMsgAttributeValue.setStringValue(attributeValue.getStringValue());
                // A binary stream is read to its end into a byte array and wrapped in a
                // ByteBuffer, so the whole value is held in memory; a null stream leaves the SDK
                // binary value null.
                awsMsgAttributeValue.setBinaryValue(
                        Optional.ofNullable(attributeValue.getBinaryValue())
                                .map(IOUtils::toByteArray)
                                .map(ByteBuffer::wrap)
                                .orElse(null));

                awsMessageAttributes.put(entry.getKey(), awsMsgAttributeValue);
            }
        }
        return awsMessageAttributes;
    }

    /**
     * The connector constructor takes the two digests first and the message id last, so the
     * arguments are reordered: getSendMessageResult(id, bodyMd5, attrMd5) builds new
     * SendMessageResult(bodyMd5, attrMd5, id).
     */
    public static SendMessageResult getSendMessageResult(String messageId, String md5OfMessageBody, String md5OfMessageAttributes) {
        return new SendMessageResult(md5OfMessageBody, md5OfMessageAttributes, messageId);
    }

    /**
     * A null list is treated as empty; each message maps to one SDK batch entry in list order,
     * with attributes converted by getMessageAttributes, so a message without attributes sends an
     * empty map.
     */
    public static List<SendMessageBatchRequestEntry> getSendMessageBatchRequestEntries(List<Message> messages) {
        return Optional.ofNullable(messages).orElseGet(ArrayList::new)
                .stream()
                .map(message -> new SendMessageBatchRequestEntry()
                        .withDelaySeconds(message.getDelaySeconds())
                        .withId(message.getId())
                        .withMessageAttributes(getMessageAttributes(message.getMessageAttributes()))
                        .withMessageBody(message.getBody())
                        .withMessageGroupId(message.getGroupId())
                        .withMessageDeduplicationId(message.getDeduplicationId())
                )
                .collect(Collectors.toList());
    }

    public static BatchResult getSendMessageBatchResult(SendMessageBatchResult batchResult) {
        // Stays the shared immutable empty list when nothing succeeded, so callers must not add to
        // the ids of such a result.
        List<String> successEntryIds = Collections.emptyList();
        if (batchResult.getSuccessful() != null && !batchResult.getSuccessful().isEmpty()) {
            successEntryIds = new ArrayList<>();
            for (SendMessageBatchResultEntry awsBatchResultEntry : batchResult.getSuccessful()) {
                successEntryIds.add(awsBatchResultEntry.getId());
            }
        }

        // Failures fall back to an immutable empty list when the SDK reports none.
        return new BatchResult(successEntryIds,
                getBatchResultErrorEntries(batchResult.getFailed(), Collections.emptyList()));
    }

    /**
     * Returns the given default unchanged when the SDK list is null or empty; otherwise the
     * parameter is reassigned to a new list sized to the SDK list, so the default itself is never
     * modified.
     */
    private static List<BatchResultErrorEntry> getBatchResultErrorEntries(
            List<com.amazonaws.services.sqs.model.BatchResultErrorEntry> awsBatchResultErrorEntries,
            List<BatchResultErrorEntry> batchResultErrorEntries) {
        if (awsBatchResultErrorEntries != null && !awsBatchResultErrorEntries.isEmpty()) {
            batchResultErrorEntries = new ArrayList<>(awsBatchResultErrorEntries.size());
            for (com.amazonaws.services.sqs.model.BatchResultErrorEntry batchResultErrorEntry : awsBatchResultErrorEntries) {
                batchResultErrorEntries.add(transform(batchResultErrorEntry));
            }
        }
        return batchResultErrorEntries;
    }

    public static Map<String, Object> wrapMessageAttributes(final com.amazonaws.services.sqs.model.Message awsMessage) {
        // Starts from a copy of the SDK system attributes, so the puts below do not change the SDK
        // message's map.
        Map<String, Object> properties = new HashMap<>(awsMessage.getAttributes());
        properties.put("sqs.message.id", awsMessage.getMessageId());
        properties.put("sqs.message.receipt.handle", awsMessage.getReceiptHandle());

        // Message attributes are added last and overwrite any same-named key, including the two
        // sqs.message keys above; their values are MessageAttributeValue objects, hence the Object
        // value type.
        properties.putAll(getSqsMessageAttributes(awsMessage));

        return properties;
    }

    public static Message wrapMessage(com.amazonaws.services.sqs.model.Message message) {
        // Only id, receipt handle, body and message attributes come from the SDK message; the
        // three middle constructor arguments are left null.
        return new Message(
                message.getMessageId(),
                message.getReceiptHandle(),
                message.getBody(),
                null,
                null,
                null,
                getSqsMessageAttributes(message)
        );
    }

    /**
     * The result is always a new map, which is empty when the message has no attributes. Each
     * binary value is exposed as a stream over the SDK's ByteBuffer rather than a copy; a value
     * without one, such as a String attribute, has a null binary value.
     */
    private static Map<String, MessageAttributeValue> getSqsMessageAttributes(com.amazonaws.services.sqs.model.Message message) {
        Map<String, com.amazonaws.services.sqs.model.MessageAttributeValue> awsMessageAttributes = message.getMessageAttributes();

        Map<String, MessageAttributeValue> finalAttributes = new HashMap<>(awsMessageAttributes.size());

        if (awsMessageAttributes.size() > 0) {
            awsMessageAttributes.forEach((key, value) -> {
                // Arguments go in the order string value, binary stream, data type; reading the
                // stream advances the position of the SDK's buffer, which any later reader of that
                // buffer then shares.
                MessageAttributeValue attributeValue = new MessageAttributeValue(
                        value.getStringValue(),
                        value.getBinaryValue() == null ? null : new ByteBufferBackedInputStream(value.getBinaryValue()),
                        value.getDataType()
                );
                finalAttributes.put(key, attributeValue);
            });
        }

        return finalAttributes;
    }
}
