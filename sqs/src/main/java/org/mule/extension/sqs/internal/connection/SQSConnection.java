/*
 * Wraps one AWS SDK SQS client behind the connector's connection contract. validate checks that
 * the service is reachable by resolving a test queue, and disconnect shuts the client down. Each
 * public operation passes its SDK request to the same client and returns the SDK result unchanged.
 * Message-level calls (send, batch send, receive, delete, change visibility) go through invoke,
 * which turns S3 failures carried as the cause of a service exception into connector exceptions.
 * Queue-level and permission calls reach the client directly, so their exceptions propagate as the
 * SDK throws them.
 */
package org.mule.extension.sqs.internal.connection;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.SdkClientException;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.AddPermissionRequest;
import com.amazonaws.services.sqs.model.AddPermissionResult;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchRequest;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchResult;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityRequest;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityResult;
import com.amazonaws.services.sqs.model.CreateQueueRequest;
import com.amazonaws.services.sqs.model.CreateQueueResult;
import com.amazonaws.services.sqs.model.DeleteMessageBatchRequest;
import com.amazonaws.services.sqs.model.DeleteMessageBatchResult;
import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.DeleteMessageResult;
import com.amazonaws.services.sqs.model.DeleteQueueRequest;
import com.amazonaws.services.sqs.model.DeleteQueueResult;
import com.amazonaws.services.sqs.model.GetQueueAttributesRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesResult;
import com.amazonaws.services.sqs.model.GetQueueUrlRequest;
import com.amazonaws.services.sqs.model.GetQueueUrlResult;
import com.amazonaws.services.sqs.model.ListDeadLetterSourceQueuesRequest;
import com.amazonaws.services.sqs.model.ListDeadLetterSourceQueuesResult;
import com.amazonaws.services.sqs.model.ListQueuesRequest;
import com.amazonaws.services.sqs.model.ListQueuesResult;
import com.amazonaws.services.sqs.model.PurgeQueueRequest;
import com.amazonaws.services.sqs.model.PurgeQueueResult;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageResult;
import com.amazonaws.services.sqs.model.RemovePermissionRequest;
import com.amazonaws.services.sqs.model.RemovePermissionResult;
import com.amazonaws.services.sqs.model.SendMessageBatchRequestEntry;
import com.amazonaws.services.sqs.model.SendMessageBatchResult;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageResult;
import com.amazonaws.services.sqs.model.SetQueueAttributesRequest;
import com.amazonaws.services.sqs.model.SetQueueAttributesResult;

import java.util.List;
import java.util.function.Function;

import org.mule.connectors.commons.template.connection.ConnectorConnection;
import org.mule.extension.sqs.internal.error.SQSExceptionHandler;
import org.mule.extension.sqs.internal.error.exception.MissingTestQueueArnException;
import org.mule.extension.sqs.internal.error.exception.S3BucketAccessDeniedException;
import org.mule.extension.sqs.internal.error.exception.S3BucketNotFoundException;
import org.mule.extension.sqs.internal.error.exception.SQSRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQSConnection implements ConnectorConnection {

  private static final Logger logger = LoggerFactory.getLogger(SQSConnection.class);

  /**
   * Queue name used only by validate; null is accepted here and rejected only when validate runs.
   */
  private final String testQueueName;
  private final AmazonSQS amazonSQS;

  /**
   * Keeps the given client rather than building one, and disconnect later calls shutdown on that
   * same instance.
   */
  public SQSConnection(AmazonSQS client, String testQueueName) {
    this.amazonSQS = client;
    this.testQueueName = testQueueName;
  }

  @Override
  public void disconnect() {
    amazonSQS.shutdown();
  }

  @Override
  public void validate() {
    // Checked before any network call, so a missing test queue name fails with a dedicated
    // exception instead of an SDK error.
    if (testQueueName == null) {
      throw new MissingTestQueueArnException();
    }

    try {
      // The returned URL is discarded; only whether the lookup throws matters, so any SDK failure
      // of the lookup becomes a validation failure.
      amazonSQS.getQueueUrl(testQueueName);
    } catch (SdkClientException e) {
      // Only SdkClientException and its subclasses reach the handler; any other runtime exception
      // leaves validate unchanged.
      throw SQSExceptionHandler.wrapException(e);
    }
  }

  public AddPermissionResult addPermission(AddPermissionRequest addPermissionRequest) {
    return amazonSQS.addPermission(addPermissionRequest);
  }

  public ChangeMessageVisibilityResult changeMessageVisibility(ChangeMessageVisibilityRequest changeMessageVisibilityRequest) {
    // Routed through invoke, so an S3 failure wrapped in a service exception becomes a connector
    // exception; the method reference takes the request as invoke's parameter.
    return invoke(amazonSQS::changeMessageVisibility, changeMessageVisibilityRequest);
  }

  public ChangeMessageVisibilityBatchResult changeMessageVisibilityBatch(ChangeMessageVisibilityBatchRequest changeMessageVisibilityBatchRequest) {
    return invoke(amazonSQS::changeMessageVisibilityBatch, changeMessageVisibilityBatchRequest);
  }

  public CreateQueueResult createQueue(CreateQueueRequest createQueueRequest) {
    return amazonSQS.createQueue(createQueueRequest);
  }

  public DeleteMessageResult deleteMessage(DeleteMessageRequest deleteMessageRequest) {
    return invoke(amazonSQS::deleteMessage, deleteMessageRequest);
  }

  public DeleteMessageBatchResult deleteMessageBatch(DeleteMessageBatchRequest deleteMessageBatchRequest) {
    return invoke(amazonSQS::deleteMessageBatch, deleteMessageBatchRequest);
  }

  public DeleteQueueResult deleteQueue(DeleteQueueRequest deleteQueueRequest) {
    return amazonSQS.deleteQueue(deleteQueueRequest);
  }

  public GetQueueUrlResult getQueueUrl(GetQueueUrlRequest getQueueUrlRequest) {
    return amazonSQS.getQueueUrl(getQueueUrlRequest);
  }

  public ListDeadLetterSourceQueuesResult listDeadLetterSourceQueues(ListDeadLetterSourceQueuesRequest listDeadLetterSourceQueuesRequest) {
    return amazonSQS.listDeadLetterSourceQueues(listDeadLetterSourceQueuesRequest);
  }

  public ListQueuesResult listQueues(ListQueuesRequest listQueuesRequest) {
    return amazonSQS.listQueues(listQueuesRequest);
  }

  public PurgeQueueResult purgeQueue(PurgeQueueRequest purgeQueueRequest) {
    return amazonSQS.purgeQueue(purgeQueueRequest);
  }

  public RemovePermissionResult removePermission(RemovePermissionRequest removePermissionRequest) {
    return amazonSQS.removePermission(removePermissionRequest);
  }

  public SendMessageResult sendMessage(SendMessageRequest sendMessageRequest) {
    return invoke(amazonSQS::sendMessage, sendMessageRequest);
  }

  public SendMessageBatchResult sendMessageBatch(String queueUrl, List<SendMessageBatchRequestEntry> entries) {
    // Unlike the other wrapped calls, the request is built inside the lambda from queueUrl and
    // entries, and the client itself is passed as invoke's parameter, so T is AmazonSQS; the error
    // mapping is the same.
    return invoke(client -> client.sendMessageBatch(queueUrl, entries), amazonSQS);
  }

  public SetQueueAttributesResult setQueueAttributes(SetQueueAttributesRequest setQueueAttributesRequest) {
    return amazonSQS.setQueueAttributes(setQueueAttributesRequest);
  }

  public GetQueueAttributesResult getQueueAttributes(GetQueueAttributesRequest getQueueAttributesRequest) {
    return amazonSQS.getQueueAttributes(getQueueAttributesRequest);
  }

  public ReceiveMessageResult receiveMessage(ReceiveMessageRequest receiveMessageRequest) {
    return invoke(amazonSQS::receiveMessage, receiveMessageRequest);
  }

  /**
   * Generic over request type T and result type R, so every wrapped operation shares one catch
   * block; the function is applied once and its result is returned untouched.
   */
  private <T, R> R invoke(Function<T, R> function, T param) {
    try {
      return function.apply(param);
    } catch (AmazonServiceException e) {
      // S3 errors from large payload storage arrive wrapped; map them to connector exceptions
      if (e.getCause() instanceof AmazonS3Exception) {
        AmazonS3Exception amazonS3Exception = (AmazonS3Exception) e.getCause();
        // Maps by HTTP status: for example an S3 404 becomes S3BucketNotFoundException carrying
        // S3's error message, a 403 becomes S3BucketAccessDeniedException, and any other status,
        // such as 500, is wrapped whole in SQSRuntimeException.
        switch (amazonS3Exception.getStatusCode()) {
          case 403:
            throw new S3BucketAccessDeniedException(amazonS3Exception.getErrorMessage());
          case 404:
            throw new S3BucketNotFoundException(amazonS3Exception.getErrorMessage());
          default:
            throw new SQSRuntimeException(amazonS3Exception);
        }
      }
      // A service exception whose cause is not an S3 exception, including one with no cause at
      // all, is rethrown as is; exceptions that are not AmazonServiceException never enter this
      // catch.
      throw e;
    }
  }

}
