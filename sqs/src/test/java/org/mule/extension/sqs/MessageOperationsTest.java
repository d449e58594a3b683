/*
 * Exercises the message operations on fresh queues: a send with string and binary attributes read
 * back again, a delayed send, a FIFO send, a batch send with one entry rejected, single and batch
 * deletes, and visibility changes. run takes an operation name followed by alternating parameter
 * names and values, and structured parameters are passed as JSON text.
 */
package org.mule.extension.sqs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mule.extension.sqs.api.model.BatchResult;
import org.mule.extension.sqs.api.model.Message;
import org.mule.extension.sqs.api.model.MessageAttributeValue;
import org.mule.extension.sqs.api.model.SendMessageResult;

public class MessageOperationsTest extends SQSTestSupport {

  @Test
  public void sendsAndReadsAMessageWithItsAttributes() throws Exception {
    String queueUrl = newQueue();
    // messageAttributes maps each name to a stringValue or binaryValue plus a dataType, as in
    // MessageAttributeValue.
    SendMessageResult sent = run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"hello\",\"messageAttributes\":{"
        + "\"color\":{\"stringValue\":\"red\",\"dataType\":\"String\"},\"bytes\":{\"binaryValue\":\"AQID\",\"dataType\":\"Binary\"}}}");

    List<Message> read = run("read", "queueUrl", queueUrl, "waitTime", "0", "maxNumberOfMessages", "10");
    assertThat(read, hasSize(1));
    Message message = read.get(0);
    assertThat(message.getId(), is(sent.getMessageId()));
    assertThat(message.getBody(), is("hello"));
    assertThat(message.getReceiptHandle(), notNullValue());
    MessageAttributeValue color = message.getMessageAttributes().get("color");
    assertThat(color.getStringValue(), is("red"));
    assertThat(color.getBinaryValue() == null, is(true));
    // The binary attribute, sent as base64 text, must read back as the bytes the assertion lists.
    assertThat(message.getMessageAttributes().get("bytes").getBinaryValue().readAllBytes(), is(new byte[] {1, 2, 3}));
  }

  @Test
  public void sendsDelayedAndFifoMessages() throws Exception {
    String queueUrl = newQueue();
    // A 60-second delay keeps the message out of reads, so it is counted as delayed instead.
    run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"later\",\"delaySeconds\":60}");
    assertThat(attribute(queueUrl, "ApproximateNumberOfMessagesDelayed"), is("1"));

    // The .fifo suffix together with FifoQueue set to true makes a FIFO queue.
    String fifoQueueUrl = run("createQueue", "queueName", "ordered-queue.fifo", "attributes", "{\"FifoQueue\":\"true\"}");
    // Both sends share a group ID and a deduplication ID, so the queue keeps only the first, and
    // the read returns just "first".
    for (String body : new String[] {"first", "again"}) {
      run("sendMessage", "queueUrl", fifoQueueUrl, "message",
          "{\"body\":\"" + body + "\",\"groupId\":\"group\",\"deduplicationId\":\"same\"}");
    }
    List<Message> read = run("read", "queueUrl", fifoQueueUrl, "waitTime", "0", "maxNumberOfMessages", "10");
    assertThat(read.stream().map(Message::getBody).toArray(), is(new Object[] {"first"}));
  }

  @Test
  public void sendsABatchAndReportsTheEntriesThatFailed() throws Exception {
    String queueUrl = newQueue();
    // Entry b asks for a 1000-second delay, beyond the 900 seconds SQS allows. It is therefore
    // reported as failed with sender fault, while entry a succeeds.
    BatchResult result = run("sendMessageBatch", "queueUrl", queueUrl, "messages",
                             "[{\"id\":\"a\",\"body\":\"x\"},{\"id\":\"b\",\"body\":\"y\",\"delaySeconds\":1000}]");

    assertThat(result.getSuccessful(), contains("a"));
    assertThat(result.getFailed(), hasSize(1));
    assertThat(result.getFailed().get(0).getId(), is("b"));
    assertThat(result.getFailed().get(0).getSenderFault(), is(true));
    assertThat(result.getFailed().get(0).getCode(), is("InvalidParameterValue"));
    // Only entry a reached the queue, so exactly one message is counted.
    assertThat(run("getApproximateNumberOfMessages", "queueUrl", queueUrl), is(1));
  }

  @Test
  public void deletesMessagesOneByOneAndInABatch() throws Exception {
    String queueUrl = newQueue();
    for (int i = 0; i < 3; i++) {
      run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"m" + i + "\"}");
    }
    List<Message> read = run("read", "queueUrl", queueUrl, "waitTime", "0", "maxNumberOfMessages", "10");
    assertThat(read, hasSize(3));

    // The first message is deleted on its own; the other two are deleted in one batch under entry
    // ids 1 and 2.
    run("deleteMessage", "queueUrl", queueUrl, "receiptHandle", read.get(0).getReceiptHandle());
    BatchResult result = run("deleteMessageBatch", "queueUrl", queueUrl, "entries",
                             "[{\"id\":\"1\",\"receiptHandle\":\"" + read.get(1).getReceiptHandle() + "\"},"
                                 + "{\"id\":\"2\",\"receiptHandle\":\"" + read.get(2).getReceiptHandle() + "\"}]");

    assertThat(result.getSuccessful(), contains("1", "2"));
    // All three received messages were deleted, so none is left in flight and none is visible.
    assertThat(attribute(queueUrl, "ApproximateNumberOfMessagesNotVisible"), is("0"));
    assertThat(run("getApproximateNumberOfMessages", "queueUrl", queueUrl), is(0));
  }

  @Test
  public void changesTheVisibilityOfMessages() throws Exception {
    String queueUrl = newQueue();
    run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"one\"}");
    run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"two\"}");
    List<Message> read = run("read", "queueUrl", queueUrl, "waitTime", "0", "maxNumberOfMessages", "10");
    assertThat(read, hasSize(2));
    // The first read hid both messages, so an immediate second read finds nothing.
    assertThat(run("read", "queueUrl", queueUrl, "waitTime", "0", "maxNumberOfMessages", "10"), empty());

    // One minute is sent as 60 seconds; zero makes the message visible again at once.
    run("changeMessageVisibility", "queueUrl", queueUrl, "receiptHandle", read.get(0).getReceiptHandle(),
        "visibilityTimeout", "1", "visibilityTimeoutUnit", "MINUTES");
    // A timeout of 0 makes "two" visible again at once, while "one" stays hidden for its 60
    // seconds.
    BatchResult result = run("changeMessageVisibilityBatch", "queueUrl", queueUrl, "receiptHandles",
                             "[{\"id\":\"x\",\"receiptHandle\":\"" + read.get(1).getReceiptHandle() + "\",\"visibilityTimeout\":0}]");
    assertThat(result.getSuccessful(), contains("x"));

    List<Message> again = run("read", "queueUrl", queueUrl, "waitTime", "0", "maxNumberOfMessages", "10");
    // Only "two" was visible again, so this read returns just that body.
    assertThat(again.stream().map(Message::getBody).toArray(), is(new Object[] {"two"}));
    Map<String, String> attributes = run("getQueueAttributes", "queueUrl", queueUrl, "attributeNames", "[\"All\"]");
    // Both messages are now in flight: "one" is still hidden and "two" was just received again,
    // which gives 2.
    assertThat(attributes.get("ApproximateNumberOfMessagesNotVisible"), is("2"));
  }
}
