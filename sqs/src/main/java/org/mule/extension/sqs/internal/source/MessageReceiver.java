/*
 * Polls one SQS queue in a loop and hands each received message to the Mule source callback as a
 * Result, with the message body as output and attributes built from the message. One instance can
 * be run by several threads at once. Those threads share the connection, the settings and the
 * volatile running flag, so one stop call ends every loop. Each loop also ends on its own after
 * any exception, which it reports to the callback as a connection exception.
 */
package org.mule.extension.sqs.internal.source;

import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageResult;

import java.util.Map;

import org.mule.extension.sqs.internal.connection.SQSConnection;
import org.mule.extension.sqs.internal.operation.SQSModelFactory;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageReceiver implements Runnable {

  private static final Logger logger = LoggerFactory.getLogger(MessageReceiver.class);
  /**
   * Read at the top of each pass; volatile so a stop from another thread is seen by every polling
   * thread.
   */
  private volatile boolean running = true;

  private final SourceCallback<String, Map<String, Object>> sourceCallback;
  private final SQSConnection connection;
  private final int visibilityTimeout;
  private final boolean preserveMessages;
  private final int numberOfMessages;
  private final String queueUrl;
  private final int waitTime;
  private final long pollingPeriodMilliseconds;

  public MessageReceiver(SourceCallback<String, Map<String, Object>> sourceCallback, SQSConnection connection,
                         int visibilityTimeout, boolean preserveMessages, int numberOfMessages, String queueUrl, int waitTime,
                         long pollingPeriodMilliseconds) {
    this.sourceCallback = sourceCallback;
    this.connection = connection;
    this.visibilityTimeout = visibilityTimeout;
    this.preserveMessages = preserveMessages;
    this.numberOfMessages = numberOfMessages;
    this.queueUrl = queueUrl;
    this.waitTime = waitTime;
    this.pollingPeriodMilliseconds = pollingPeriodMilliseconds;
  }

  @Override
  public void run() {
    // One context per run, reused for every message this thread hands to the callback.
    SourceCallbackContext context = sourceCallback.createContext();
    // Built once per run and reused on every poll; "All" asks SQS for every system attribute and
    // every message attribute.
    ReceiveMessageRequest receiveMessageRequest = new ReceiveMessageRequest()
        .withAttributeNames("All")
        .withMessageAttributeNames("All")
        .withQueueUrl(queueUrl)
        .withMaxNumberOfMessages(numberOfMessages)
        .withVisibilityTimeout(visibilityTimeout)
        .withWaitTimeSeconds(waitTime);

    while (this.running) {
      try {
        logger.debug("Handling received message from queue: {} ", queueUrl);
        handleRequest(receiveMessageRequest, context);
        // A zero or negative period starts the next poll right away, so only the long-poll wait
        // time, if any, paces the loop.
        if (pollingPeriodMilliseconds > 0) {
          Thread.sleep(pollingPeriodMilliseconds);
        }
      } catch (InterruptedException e) {
        // Restores the interrupt flag before reporting, so the pooled thread still shows it was
        // interrupted.
        Thread.currentThread().interrupt();
        this.sourceCallback.onConnectionException(new ConnectionException(e, connection));
        return;
      } catch (Exception e) {
        logger.error("Handle message request failed with exception: ", e);
        this.sourceCallback.onConnectionException(new ConnectionException(e, connection));
        return;
      }

    }
  }

  /**
   * The flag is only checked between passes, so a thread inside a long poll or a sleep finishes
   * that step before it exits.
   */
  public void stop() {
    synchronized (this) {
      this.running = false;
    }
  }

  private void handleRequest(ReceiveMessageRequest request, SourceCallbackContext context) {
    final ReceiveMessageResult receiveMessageResult = connection.receiveMessage(request);

    receiveMessageResult.getMessages().forEach(receivedMessage -> {
      Result<String, Map<String, Object>> result = Result.<String, Map<String, Object>>builder()
          .output(receivedMessage.getBody())
          .attributes(SQSModelFactory.wrapMessageAttributes(receivedMessage))
          .build();

      this.sourceCallback.handle(result, context);
      // Deletion uses this receive's receipt handle and runs after the callback's handle call
      // returns; with preserveMessages set, messages stay and reappear once the visibility timeout
      // passes.
      if (!preserveMessages) {
        connection.deleteMessage(new DeleteMessageRequest(queueUrl, receivedMessage.getReceiptHandle()));
      }
    });
  }
}
