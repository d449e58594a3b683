package org.mule.extension.sqs.internal.operation;

import static java.lang.Integer.parseInt;
import static org.mule.extension.sqs.internal.operation.SQSModelFactory.getChangeMessageVisibilityBatchRequestEntries;
import static org.mule.extension.sqs.internal.operation.SQSModelFactory.getDeleteMessageBatchRequestEntries;
import static org.mule.extension.sqs.internal.operation.SQSModelFactory.getMessageAttributes;
import static org.mule.extension.sqs.internal.operation.SQSModelFactory.getSendMessageBatchRequestEntries;
import static org.mule.extension.sqs.internal.operation.SQSModelFactory.getSendMessageBatchResult;
import static org.mule.extension.sqs.internal.operation.SQSModelFactory.wrapMessage;
import static org.mule.runtime.api.metadata.MediaType.TEXT;

import com.amazonaws.AmazonWebServiceResult;
import com.amazonaws.ResponseMetadata;
import com.amazonaws.services.sqs.model.AddPermissionRequest;
import com.amazonaws.services.sqs.model.AddPermissionResult;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchRequest;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchResult;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchResultEntry;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityRequest;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityResult;
import com.amazonaws.services.sqs.model.CreateQueueRequest;
import com.amazonaws.services.sqs.model.CreateQueueResult;
import com.amazonaws.services.sqs.model.DeleteMessageBatchRequest;
import com.amazonaws.services.sqs.model.DeleteMessageBatchResult;
import com.amazonaws.services.sqs.model.DeleteMessageBatchResultEntry;
import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.DeleteMessageResult;
import com.amazonaws.services.sqs.model.DeleteQueueRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesResult;
import com.amazonaws.services.sqs.model.GetQueueUrlRequest;
import com.amazonaws.services.sqs.model.GetQueueUrlResult;
import com.amazonaws.services.sqs.model.ListDeadLetterSourceQueuesRequest;
import com.amazonaws.services.sqs.model.ListDeadLetterSourceQueuesResult;
import com.amazonaws.services.sqs.model.ListQueuesRequest;
import com.amazonaws.services.sqs.model.ListQueuesResult;
import com.amazonaws.services.sqs.model.PurgeQueueRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageResult;
import com.amazonaws.services.sqs.model.RemovePermissionRequest;
import com.amazonaws.services.sqs.model.SendMessageBatchResult;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SetQueueAttributesRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.mule.extension.sqs.api.attributes.RequestIDAttribute;
import org.mule.extension.sqs.api.model.BatchResult;
import org.mule.extension.sqs.api.model.ChangeMessageVisibilityBatchRequestEntry;
import org.mule.extension.sqs.api.model.DeleteMessageBatchRequestEntry;
import org.mule.extension.sqs.api.model.Message;
import org.mule.extension.sqs.api.model.SendMessageResult;
import org.mule.extension.sqs.internal.config.SQSConfiguration;
import org.mule.extension.sqs.internal.connection.SQSConnection;
import org.mule.extension.sqs.internal.error.exception.WaitTimeOutOfRangeException;
import org.mule.extension.sqs.internal.error.provider.AddPermissionErrorTypeProvider;
import org.mule.extension.sqs.internal.error.provider.ChangeMessageVisibilityErrorTypeProvider;
import org.mule.extension.sqs.internal.error.provider.CommonErrorTypeProvider;
import org.mule.extension.sqs.internal.error.provider.CreateQueueErrorTypeProvider;
import org.mule.extension.sqs.internal.error.provider.LargePayloadErrorTypeProvider;
import org.mule.extension.sqs.internal.error.provider.PurgeQueueErrorTypeProvider;
import org.mule.extension.sqs.internal.error.provider.ReadErrorTypeProvider;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.ConfigOverride;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Mule operations for Amazon SQS. Each operation takes its SQSConnection, resolves the queue URL
 * through SQSConfiguration.getUrl where a queue is involved, and returns the request ID either as
 * a plain string payload or as a RequestIDAttribute next to a typed payload.
 */
public class SQSOperations {

  /**
   * Adds a permission to a queue for a specific principal. This allows sharing access to the queue.
   * <p>
   * When you create a queue, you have full control access rights for the queue. Only you, the owner of the queue, can grant or
   * deny permissions to the queue.
   * <p>
   * <i><b>Why would I use this elsewhere?</b></i>
   * <p>
   * <i>In a scenario where a fair number of windows services are running across a number of servers and they need to share the
   * same queue, each of those services would have to be initialized with the same set of credentials but this would be
   * impossible to track. In this scenario, exposing services that will create and manage the queue and its associated
   * permissions to a single account with the responsibility of letting all other accounts be able to access the queue without
   * needing to know the credentials.
   *
   * @param config config
   * @param client client
   * @param label A unique identification of the permission set that's added to the queue policy.
   * @param accountIds The AWS account number of the principal who is given permission. The principal must have an AWS account,
   *        but does not need to be signed up for Amazon SQS. For information about locating the AWS account identification, see
   *        Your AWS Identifiers in the Amazon SQS Developer Guide.
   * @param actions The action the client wants to allow for the specified principal. Valid values: the name of any action or *.
   *        For more information about these actions, see Overview of Managing Access Permissions to Your Amazon Queue in the
   *        Amazon Simple Queue Service Developer Guide. Specifying SendMessage, DeleteMessage, or ChangeMessageVisibility for
   *        ActionName.n also grants permissions for the corresponding batch versions of those actions: SendMessageBatch,
   *        DeleteMessageBatch, and ChangeMessageVisibilityBatch.
   * @param queueUrl The URL of the Amazon SQS queue to take action on. This parameter is optional, and if you do not specify
   *        queueUrl, you must specify the Default Global Queue URL at the configuration level.
   * @return RequestId is a unique and anonymous ID that Amazon SQS assigns to each request. AWS recommends that you save the
   *         RequestId, as it might be useful if you encounter a problem using AWS Support.
   */
  @MediaType("text/plain")
  @Throws(AddPermissionErrorTypeProvider.class)
  public String addPermission(@Config SQSConfiguration config,
                              @Connection SQSConnection client,
                              String label,
                              List<String> accountIds,
                              List<String> actions,
                              @Summary("Permissions will be added to the queue represented by this URL. This parameter is optional, and if you do not "
                                  + "specify queueUrl, you must specify the default global queue URL at the configuration level.") @Optional String queueUrl) {
    // The queueUrl argument always goes through config.getUrl and is never used directly, so an
    // omitted queueUrl reaches getUrl as null. The label and the account and action lists are
    // passed as given.
    AddPermissionResult addPermissionsResults = client
        .addPermission(new AddPermissionRequest(config.getUrl(queueUrl), label, accountIds,
                                                actions));
    // Only the request ID from the SDK response metadata is returned, as the text/plain payload;
    // the rest of the SDK result is not used.
    return addPermissionsResults.getSdkResponseMetadata().getRequestId();
  }

  /**
   * Changes the visibility timeout of a specified message in a queue to a new value.The maximum allowed timeout value is 12 hours.
   * <p>
   * <i><b>Why would I use this elsewhere?</b></i>
   * <p>
   * <i>After pulling a message from the queue and having not yet deleted it, you might encounter an error while processing it.
   * This added level of control gives flexibility to messages that might need more processing time than others (such as bulk or
   * batch sized messages) within the same queue, even amongst different types of messages.
   *
   * @param config config
   * @param client client
   * @param receiptHandle receiptHandle
   * @param visibilityTimeout visibilityTimeout
   * @param visibilityTimeoutUnit The unit of visibilityTimeout. By default is SECONDS
   * @param queueUrl The URL of the Amazon SQS queue to take action on. This parameter is optional, and if you do not specify
   *        queueUrl, you must specify the Default Global Queue URL at the configuration level.
   * @return RequestId is a unique and anonymous ID that Amazon SQS assigns to each request. AWS recommends that you save the
   *         RequestId, as it might be useful if you encounter a problem using AWS Support.
   */
  @MediaType("text/plain")
  @Throws(ChangeMessageVisibilityErrorTypeProvider.class)
  public String changeMessageVisibility(@Config SQSConfiguration config,
                                        @Connection SQSConnection client,
                                        @Optional @Example("#[header:inbound:sqs.message.receipt.handle]") String receiptHandle,
                                        Integer visibilityTimeout,
                                        @Optional(
                                            defaultValue = "SECONDS") TimeUnit visibilityTimeoutUnit,
                                        @Summary("The URL of the Amazon SQS queue to take action on. This parameter is optional, "
                                            + "and if you do not specify queueUrl, you must specify the Default Global Queue URL at the "
                                            + "configuration level.") @Optional String queueUrl) {
    // The timeout is converted to whole seconds before it is sent, so sub-second parts are
    // dropped: 1500 MILLISECONDS becomes 1, and 2 HOURS becomes 7200. Math.toIntExact throws
    // ArithmeticException when the seconds exceed the int range, so a huge value fails here and is
    // never sent. A null visibilityTimeout fails on unboxing before any request is made. The unit
    // falls back to SECONDS when omitted.
    ChangeMessageVisibilityResult changeMessageVisibilityResult = client
        .changeMessageVisibility(new ChangeMessageVisibilityRequest(config.getUrl(queueUrl),
                                                                    receiptHandle, Math
                                                                        .toIntExact(visibilityTimeoutUnit
                                                                            .toSeconds(visibilityTimeout))));
    // As with the other single-message operations, only the request ID is returned.
    return changeMessageVisibilityResult.getSdkResponseMetadata().getRequestId();
  }

  /**
   * Changes the visibility timeout of multiple messages. This is a batch version of {@link #changeMessageVisibility}. The result
   * of the action on each message is reported individually in the response. You can send up to 10 {@link Message}s per request.
   * For large sized messages using batch, you might hit the 256 KB limit for up to 10 messages in a single request, or the
   * timeout limit before you reach 10 messages. In this event, don't batch.
   * <p>
   * <i><b>Why would I use this elsewhere?</b></i>
   * <p>
   * <i>After pulling a message from the queue and having not yet deleted it, you might encounter an error while processing it.
   * This added level of control gives flexibility to multiple messages that might need more processing time than usual on
   * larger files (such as bulk or batch sized messages) within the same queue, even amongst different types of messages.
   *
   * @param config config channel.
   * @param client queue client
   * @param receiptHandles list of {@link ChangeMessageVisibilityBatchRequestEntry} that encapsulates
   *        <ul>
   *        <li>Id: Identifier of the message in this batch request.</li>
   *        <li>ReceiptHandle: Receipt handle of the last time you received this message.</li>
   *        <li>VisibilityTimeout: The new timeout of this message.</li>
   *        </ul>
   * @param queueUrl The URL of the Amazon SQS queue to take action on. This parameter is optional, and if you do not specify
   *        queueUrl, you must specify the Default Global Queue URL at the configuration level.
   * @return lists of the successfully and failure handled messages
   */
  @Throws(LargePayloadErrorTypeProvider.class)
  public Result<BatchResult, RequestIDAttribute> changeMessageVisibilityBatch(@Config SQSConfiguration config,
                                                                              @Connection SQSConnection client,
                                                                              @Content List<ChangeMessageVisibilityBatchRequestEntry> receiptHandles,
                                                                              @Summary("The URL of the Amazon SQS queue to take action on. This parameter is optional, "
                                                                                  + "and if you do not specify queueUrl, you must specify the Default Global Queue URL at the configuration level.") @Optional String queueUrl) {
    // Connector entries are converted to SDK entries by SQSModelFactory before sending. The queue
    // URL is resolved once, so the whole batch goes to one queue.
    ChangeMessageVisibilityBatchResult changeMessageVisibilityBatchResult = client
        .changeMessageVisibilityBatch(new ChangeMessageVisibilityBatchRequest(config.getUrl(queueUrl),
                                                                              getChangeMessageVisibilityBatchRequestEntries(receiptHandles)));

    // Successful entries keep only the Id the caller gave each batch entry, so callers match
    // outcomes to their own entries by that Id. Failed entries are converted by
    // SQSModelFactory.transform. One call can report some entries as successful and others as
    // failed, and the operation itself does not throw for the failed ones.
    BatchResult batchResult = new BatchResult(
                                              changeMessageVisibilityBatchResult.getSuccessful().stream()
                                                  .map(ChangeMessageVisibilityBatchResultEntry::getId)
                                                  .collect(Collectors
                                                      .toList()),
                                              changeMessageVisibilityBatchResult.getFailed().stream()
                                                  .map(SQSModelFactory::transform)
                                                  .collect(Collectors
                                                      .toList()));

    // The typed BatchResult is returned together with the request ID of the single batch call.
    return getResult(batchResult, changeMessageVisibilityBatchResult);
  }

  /**
   * Creates a new queue, or returns the URL of an existing one. When you request {@link #createQueue}, you provide a name for the
   * queue. To successfully create a new queue, you must provide a name that is unique within the scope of your own queues.
   * <p>
   * <i>If you delete a queue, you must wait at least 60 seconds before creating a queue with the same name.</i>
   * <p>
   * To get the queue URL, use the {@link #getQueueUrl} action. {@link #getQueueUrl} requires only the QueueName parameter. be
   * aware of existing queue names:
   * <p>
   * If you provide the name of an existing queue along with the exact names and values of all the queue's attributes, {@link
   * #createQueue} returns the queue URL for the existing queue. If the queue name, attribute names, or attribute values do not
   * match an existing queue, {@link #createQueue} returns an error
   *
   * @param client client
   * @param queueName The name of the new queue. The following limits apply to this name:
   *        <ul>
   *        <li>A queue name can have up to 80 characters.</li>
   *        <li>Valid values: alphanumeric characters, hyphens (-), and underscores (_).</li>
   *        <li>A FIFO queue name must end with the .fifo suffix and conform to the rules noted previously.</li>
   *        <li>Queue URLs and names are case-sensitive.</li>
   *        </ul>
   * @param attributes A map of attributes with their qualified values
   * @return queueUrlResults encapsulates
   *         <ul>
   *         <li>queueUrl: The URL of the created Amazon SQS queue.</li>
   *         <li>RequestId: Metadata is a unique and anonymous ID that Amazon SQS assigns to each request. Amazon recommends that
   *         you save the RequestId, as it may prove useful if you encounter a problem with Amazon SQS.</li>
   *         </ul>
   */
  @MediaType("text/plain")
  @Throws(CreateQueueErrorTypeProvider.class)
  public Result<String, RequestIDAttribute> createQueue(@Connection SQSConnection client,
                                                        String queueName,
                                                        @NullSafe @Optional @Content Map<String, String> attributes) {
    // attributes is @NullSafe, so an omitted map reaches withAttributes as an empty map and not as
    // null. Attributes must match an existing queue's exactly when the name already exists, or SQS
    // returns an error.
    CreateQueueResult queueUrlResults = client.createQueue(new CreateQueueRequest(queueName)
        .withAttributes(attributes));
    // TEXT matches the @MediaType("text/plain") declared on this operation, because the payload is
    // the bare queue URL string.
    return getResult(queueUrlResults.getQueueUrl(), queueUrlResults, TEXT);
  }

  /**
   * Deletes the specified message from the specified queue. You specify the message by using the message's
   * <code>receiptHandle</code> and not the <code>messageId</code> you receive when you send the message. Even if the message is
   * locked by another reader due to the Visibility Timeout setting, it is still deleted from the queue. If you leave a message
   * in the queue for longer than the queue's configured retention period, Amazon SQS automatically deletes the message.
   * <p>
   * The receiptHandle is associated with a specific instance of receiving the message. If you receive a message more than once,
   * the receiptHandle you get each time you receive the message is different. When you request DeleteMessage, if the receipt
   * handle isn't the last one you received, the request succeeds, but the message might not be deleted.
   * <p>
   * If the receipt handle is accepted, AWS attempts to delete the message but there are three things to consider:
   * <ul>
   * <li>First, you can't retrieve a deleted message, so ensure to securely delete a message before invoking this operation.</li>
   * <li>Second, distributed queues mean you cannot guarantee that you have a unique copy of the queue. Be defensive and
   * anticipate that messages could show up after they've been deleted.</li>
   * <li>Third, even though a message has been deleted, you can still receive the message, if you haven't considered the two
   * previous points. You end up with a message that was already processed.
   *
   * @param config config
   * @param client client
   * @param receiptHandle The receipt handle associated with the message to delete.
   * @param queueUrl URL of the queue to delete messages from. This parameter is optional and if you do not specify queueUrl you
   *        need to set in the configuration level Default Global Queue URL.
   * @return RequestId is a unique and anonymous ID that Amazon SQS assigns to each request. AWS recommends that you save the
   *         RequestId, as it might be useful if you encounter a problem using AWS Support.
   */
  @MediaType("text/plain")
  @Throws(LargePayloadErrorTypeProvider.class)
  public String deleteMessage(@Config SQSConfiguration config,
                              @Connection SQSConnection client,
                              String receiptHandle,
                              @Summary("URL of the queue to delete messages from. This parameter is optional and if you do not "
                                  + "specify queueUrl you need to set in the configuration level Default Global Queue URL.") @Optional String queueUrl) {
    // The message is identified by its receipt handle, not by its message ID. A handle from an
    // earlier receive may be accepted without the message being deleted.
    DeleteMessageResult deleteMessageResult = client
        .deleteMessage(new DeleteMessageRequest(config.getUrl(queueUrl), receiptHandle));
    // The request ID is the whole text/plain result.
    return deleteMessageResult.getSdkResponseMetadata().getRequestId();
  }

  /**
   * Deletes multiple messages at the same time. You can specify up to 10 messages in single invocation. You must specify the
   * message via the {@link DeleteMessageBatchRequestEntry#getReceiptHandle}.
   *
   * @param config the configuration to be used.
   * @param client queue client
   * @param entries list of the {@link DeleteMessageBatchRequestEntry}
   * @param queueUrl URL of the queue to delete messages as a batch from. This parameter is optional and if you do not specify
   *        queueUrl you need to set in the configuration level Default Global Queue URL.
   * @return deleteMessageBatchResults encapsulates
   *         <ul>
   *         <li>Successful: List of DeleteMessageBatchResultEntry items.</li>
   *         <li>Failed: List of BatchResultErrorEntry items.</li>
   *         <li>RequestId: Metadata is a unique and anonymous ID that Amazon SQS assigns to each request. Amazon recommends that
   *         you save the RequestId, as it may prove useful if you encounter a problem with Amazon SQS.</li>
   *         </ul>
   */
  @Throws(LargePayloadErrorTypeProvider.class)
  public Result<BatchResult, RequestIDAttribute> deleteMessageBatch(@Config SQSConfiguration config,
                                                                    @Connection SQSConnection client,
                                                                    List<DeleteMessageBatchRequestEntry> entries,
                                                                    @Summary("URL of the queue to delete messages as a batch from. This parameter is optional and if you do not "
                                                                        + "specify queueUrl you need to set in the configuration level Default Global Queue URL.") @Optional String queueUrl) {
    // Entries are converted by SQSModelFactory, and the whole batch targets the single URL
    // resolved from config.
    DeleteMessageBatchResult deleteMessageBatchResult = client
        .deleteMessageBatch(new DeleteMessageBatchRequest(config.getUrl(queueUrl),
                                                          getDeleteMessageBatchRequestEntries(entries)));
    // Same split as in changeMessageVisibilityBatch: successes are reduced to their entry Ids, and
    // failures go through SQSModelFactory.transform. A partial failure comes back in the
    // BatchResult and is not thrown.
    BatchResult batchResult = new BatchResult(
                                              deleteMessageBatchResult.getSuccessful().stream()
                                                  .map(DeleteMessageBatchResultEntry::getId)
                                                  .collect(Collectors.toList()),
                                              deleteMessageBatchResult.getFailed().stream()
                                                  .map(SQSModelFactory::transform)
                                                  .collect(Collectors.toList()));
    // The request ID belongs to the one batch call, not to individual entries.
    return getResult(batchResult, deleteMessageBatchResult);
  }

  /**
   * Deletes the queue specified by the queueUrl, even if the queue is empty. If the specified queue doesn't exist, Amazon SQS
   * returns a successful response.
   * <p>
   * Use {@link #deleteQueue} with care; once you delete your queue, any messages in the queue are no longer available.
   * <p>
   * When you delete a queue, the deletion process takes up to 60 seconds. Requests you send involving that queue during the 60
   * seconds might succeed. For example, a send MessageAttribute request might succeed, but after the 60 seconds, the queue
   * doesn't exist.
   * <p>
   * When you delete a FIFO queue, the deletion process takes up to 60 seconds. Requests you send involving that queue during
   * the 60 seconds might succeed.
   * <p>
   * <i>Only the owner of a queue can delete the queue. However, with cross-account permissions (SendMessageAttribute,
   * ReceiveMessage, and ChangeMessageVisibility), instead of deleting the queue, you can purge the messages in the
   * queue.</i> You can use the getQueueAttributes function to retrieve the number of messages in the queue.
   *
   * @param config config
   * @param client client
   * @param queueUrl URL of the queue to delete. This parameter is optional and if you do not specify queueUrl you need to set in
   *        the configuration level Default Global Queue URL.
   */
  @MediaType("text/plain")
  @Throws(CommonErrorTypeProvider.class)
  public String deleteQueue(@Config SQSConfiguration config, @Connection SQSConnection client,
                            @Summary("URL of the queue to delete. This parameter is optional and if you do not "
                                + "specify queueUrl you need to set in the configuration level Default Global Queue URL.") @Optional String queueUrl) {
    // The request ID is the only value returned, because the delete response carries nothing else.
    return client.deleteQueue(new DeleteQueueRequest(config.getUrl(queueUrl))).getSdkResponseMetadata()
        .getRequestId();
  }

  /**
   * @param config config
   * @param client client
   * @param attributeNames <code>key-value</code> pairs of attributes. This is used to retrieve attributes that are assigned when
   *        the queue is created. For example All - returns all values.
   * @param queueUrl URL of the Amazon SQS queue to take action on This parameter is optional and if you do not specify queueUrl
   *        you need to set in the configuration level Default Global Queue URL.
   * @return queueAttributesResult with the requested queue attributes encapsulates.
   */
  @Throws(CommonErrorTypeProvider.class)
  public Result<Map<String, String>, RequestIDAttribute> getQueueAttributes(@Config SQSConfiguration config,
                                                                            @Connection SQSConnection client,
                                                                            @Optional @NullSafe List<String> attributeNames,
                                                                            @Summary("URL of the Amazon SQS queue to take action on This parameter is optional "
                                                                                + "and if you do not specify queueUrl you need to set in the configuration level Default Global Queue URL.") @Optional String queueUrl) {
    // attributeNames is @NullSafe, so omitting it gives an empty list here and not null. The
    // returned map keeps attribute names as keys and their values as strings.
    GetQueueAttributesResult queueAttributesResult = client
        .getQueueAttributes(new GetQueueAttributesRequest(config.getUrl(queueUrl))
            .withAttributeNames(attributeNames));
    // The attribute map becomes the payload unchanged, with the request ID kept in the attributes.
    return getResult(queueAttributesResult.getAttributes(), queueAttributesResult);
  }

  /**
   * Returns the URL of an existing Amazon SQS queue. To access a queue that belongs to another AWS account, use the {@code
   * queueOwnerAWSAccountId} parameter to specify the account ID of the queue's owner. The queue's owner must grant you
   * permission to access the queue. For more information about shared queue access, see {@link #addPermission} or see Allow
   * Developers to Write Messages to a Shared Queue in the Amazon Simple Queue Service Developer Guide.
   *
   * @param client client
   * @param queueName The name of the queue whose URL must be fetched. Maximum 80 characters. Valid values: alphanumeric
   *        characters, hyphens (-), and underscores (_).
   * @param queueOwnerAWSAccountId The AWS account ID of the account that created the queue.
   * @return queueUrlResults that encapsulates:
   *         <ul>
   *         <li>queueUrl: the URL of the queue.</li>
   *         <li>RequestId: Metadata is a unique and anonymous ID that Amazon SQS assigns to each request. Amazon recommends that
   *         you save the RequestId, as it may prove useful if you encounter a problem with Amazon SQS.</li>
   *         </ul>
   */
  @MediaType("text/plain")
  @Throws(CommonErrorTypeProvider.class)
  public Result<String, RequestIDAttribute> getQueueUrl(@Connection SQSConnection client,
                                                        String queueName,
                                                        @Optional String queueOwnerAWSAccountId) {
    // An omitted owner account ID is passed to the request as null. Only a given ID makes the
    // lookup target another account's queue.
    GetQueueUrlResult queueUrlResults = client
        .getQueueUrl(new GetQueueUrlRequest(queueName).withQueueOwnerAWSAccountId(queueOwnerAWSAccountId));
    // The payload is the bare URL string, so it is marked TEXT to match the declared text/plain
    // media type.
    return getResult(queueUrlResults.getQueueUrl(), queueUrlResults, TEXT);
  }

  /**
   * Gets all your dead letter source queues.
   * <p>
   * Currently, if a queue is specified to be a dead-letter queue of another queue, the other queue cannot store messages. This
   * implies that a queue type has to be either a dead-letter queue or a normal queue (which can store messages), but not both.
   *
   * @param config config
   * @param client client
   * @param queueUrl Queue URL of a dead-letter queue. This parameter is optional and if you do not specify queueUrl you need
   *        to set in the configuration level Default Global Queue URL.
   * @return queueUrlResults queueUrlResults that encapsulates
   *         <ul>
   *         <li>queueUrl: A list of your dead letter source queues.</li>
   *         <li>RequestId: Metadata is a unique and anonymous ID that Amazon SQS assigns to each request. Amazon recommends that
   *         you save the RequestId, as it may prove useful if you encounter a problem with Amazon SQS.</li>
   *         </ul>
   */
  @Throws(CommonErrorTypeProvider.class)
  public Result<List<String>, RequestIDAttribute> listDeadLetterSourceQueues(@Config SQSConfiguration config,
                                                                             @Connection SQSConnection client,
                                                                             @Summary("Queue URL of a dead-letter queue. This parameter is optional and if you do not "
                                                                                 + "specify queueUrl you need to set in the configuration level Default Global Queue URL.") @Optional String queueUrl) {
    // The resolved URL names the dead-letter queue. The payload is the list of URLs of the queues
    // that use it.
    ListDeadLetterSourceQueuesResult queueUrlResults = client
        .listDeadLetterSourceQueues(new ListDeadLetterSourceQueuesRequest().withQueueUrl(config.getUrl(queueUrl)));
    return getResult(queueUrlResults.getQueueUrls(), queueUrlResults);
  }

  /**
   * Returns a list of your queues. The maximum number of queues that can be returned is 1,000. If you specify a value for the
   * optional {@code queueNamePrefix} parameter, only queues with a name that begins with the specified value are returned.
   *
   * @param client queue client
   * @param queueNamePrefix A string to use for filtering the list results. Only those queues whose name begins with the
   *        specified string are returned.
   * @return queueUrlResults queueUrlResults that encapsulates
   *         <ul>
   *         <li>queueUrl: A list of your queues.</li>
   *         <li>RequestId: Metadata is a unique and anonymous ID that Amazon SQS assigns to each request. Amazon recommends that
   *         you save the RequestId, as it may prove useful if you encounter a problem with Amazon SQS.</li>
   *         </ul>
   */
  @Throws(CommonErrorTypeProvider.class)
  public Result<List<String>, RequestIDAttribute> listQueues(@Connection SQSConnection client,
                                                             @Optional String queueNamePrefix) {
    // The prefix is passed straight into the request and may be null when omitted. No paging is
    // done here, so only what a single call returns reaches the payload.
    ListQueuesResult queueUrlResults = client.listQueues(new ListQueuesRequest(queueNamePrefix));
    return getResult(queueUrlResults.getQueueUrls(), queueUrlResults);
  }

  /**
   * Deletes the messages in a queue specified by the queueUrl.
   * <p>
   * When you use the {@link #purgeQueue} action, you can't retrieve any messages deleted from a queue.
   * <p>
   * The message deletion process takes up to 60 seconds. Calls to {@link #purgeQueue} for a queue must be at least 60 seconds
   * apart.
   *
   * @param config config
   * @param client client
   * @param queueUrl Queue URL where messages are to be fetched from. This parameter is optional and if you do not specify
   *        queueUrl you need to set in the configuration level Default Global Queue URL.
   * @return RequestId is a unique and anonymous ID that Amazon SQS assigns to each request. AWS recommends that you save the
   *         RequestId, as it might be useful if you encounter a problem using AWS Support.
   */
  @MediaType("text/plain")
  @Throws(PurgeQueueErrorTypeProvider.class)
  public String purgeQueue(@Config SQSConfiguration config,
                           @Connection SQSConnection client,
                           @Summary("Queue URL where messages are to be fetched from. This parameter is optional and "
                               + "if you do not specify queueUrl you need to set in the configuration level "
                               + "Default Global Queue URL.") @Optional String queueUrl) {
    // Purges the queue behind the resolved URL and returns only the request ID. Repeated purges of
    // one queue must be at least 60 seconds apart.
    return client.purgeQueue(new PurgeQueueRequest(config.getUrl(queueUrl)))
        .getSdkResponseMetadata()
        .getRequestId();
  }

  /**
   * Revokes any permissions in the queue policy that matches the specified label Parameter. Only the owner of the queue can
   * remove permissions.
   *
   * @param config config
   * @param client client
   * @param label label The identification of the permission to remove. This is the label added when {@link #addPermission} was
   *        first invoked.
   * @param queueUrl The URL of the Amazon SQS queue from which permissions are removed. This parameter is optional and if you do
   *        not specify queueUrl you need to set in the configuration level Default Global Queue URL.
   * @return operationRequestId RequestId is a unique and anonymous ID that Amazon SQS assigns to each request. AWS recommends
   *         that you save the RequestId, as it might be useful if you encounter a problem using AWS Support.
   */
  @MediaType("text/plain")
  @Throws(CommonErrorTypeProvider.class)
  public String removePermission(@Config SQSConfiguration config, @Connection SQSConnection client,
                                 String label, @Summary("Permissions will be deleted from the queue represented by this URL "
                                     + "This parameter is optional and if you do not specify queueUrl you need to set in the configuration level "
                                     + "Default Global Queue URL.") @Optional String queueUrl) {
    // The label must match the one used with addPermission. Only the request ID is returned.
    return client.removePermission(new RemovePermissionRequest(config.getUrl(queueUrl), label))
        .getSdkResponseMetadata().getRequestId();
  }

  /**
   * Delivers a message to the specified queue. A message can include only XML, JSON, and unformatted text. The following Unicode
   * characters are allowed:
   *
   * <pre>
   * {@code
   *   #x9 | #xA | #xD | #x20 to #xD7FF | #xE000 to #xFFFD | #x10000 to #x10FFFF
   * }
   * </pre>
   *
   * <i>Any characters not included in this list will be rejected.</i>
   *
   * @param config config
   * @param client client
   * @param message outbound message
   * @param queueUrl Queue where the message is to be sent. This parameter is optional and if you do not specify queueUrl you need
   *        to set in the configuration level Default Global Queue URL.
   * @return RequestId is a unique and anonymous ID that Amazon SQS assigns to each request. AWS recommends that you save the
   *         RequestId, as it might be useful if you encounter a problem using AWS Support.
   */
  @Throws(LargePayloadErrorTypeProvider.class)
  public Result<SendMessageResult, RequestIDAttribute> sendMessage(@Config SQSConfiguration config,
                                                                   @Connection SQSConnection client,
                                                                   @Content Message message,
                                                                   @Summary("Queue where the message is to be sent. This parameter is optional and if you do not "
                                                                       + "specify queueUrl you need to set in the configuration level Default Global Queue URL.") @Optional String queueUrl) {
    // The SDK result type is fully qualified because the connector's own SendMessageResult,
    // imported above, has the same simple name. Delay, message attributes, deduplication ID and
    // group ID are copied from the connector Message. Deduplication ID and group ID are the FIFO
    // queue fields.
    com.amazonaws.services.sqs.model.SendMessageResult sendMessageResult = client
        .sendMessage(new SendMessageRequest(config.getUrl(queueUrl), message.getBody())
            .withDelaySeconds(message.getDelaySeconds())
            .withMessageAttributes(getMessageAttributes(message.getMessageAttributes()))
            .withMessageDeduplicationId(message.getDeduplicationId())
            .withMessageGroupId(message.getGroupId()));

    // Only the body MD5, attributes MD5 and message ID are copied into the connector's
    // SendMessageResult, so callers never receive the SDK type. The request ID travels separately
    // as RequestIDAttribute.
    SendMessageResult payload = new SendMessageResult(
                                                      sendMessageResult
                                                          .getMD5OfMessageBody(),
                                                      sendMessageResult
                                                          .getMD5OfMessageAttributes(),
                                                      sendMessageResult.getMessageId());

    return getResult(payload, sendMessageResult);
  }

  /**
   * Sends several messages in one call. Messages are converted to SDK batch entries by
   * SQSModelFactory, and the SDK batch result is mapped back to a BatchResult. As in the other
   * batch operations, the request ID is returned as an attribute and not in the payload.
   */
  @Throws(LargePayloadErrorTypeProvider.class)
  public Result<BatchResult, RequestIDAttribute> sendMessageBatch(@Config SQSConfiguration config,
                                                                  @Connection SQSConnection client,
                                                                  @Content List<Message> messages,
                                                                  @Summary("Queue where the message is to be sent. This parameter is optional and if you do not "
                                                                      + "specify queueUrl you need to set in the configuration level Default Global Queue URL.") @Optional String queueUrl) {

    // This calls the connection's overload that takes the resolved queue URL and the entry list
    // directly, not a request object.
    SendMessageBatchResult sendMessageBatchResult = client
        .sendMessageBatch(config.getUrl(queueUrl), getSendMessageBatchRequestEntries(messages));
    // SQSModelFactory.getSendMessageBatchResult turns the SDK result into the connector's
    // BatchResult before it is wrapped.
    return getResult(getSendMessageBatchResult(sendMessageBatchResult), sendMessageBatchResult);
  }

  /**
   * Sets the value of one or more queue attributes. When you change a queue's attributes, the change can take up to 60 seconds
   * for most of the attributes to propagate throughout the Amazon SQS system. Changes made to the MessageRetentionPeriod
   * attribute can take up to 15 minutes.
   * <p>
   * In the future, new attributes might be added. If you write code that calls this action, we recommend that you structure
   * your code so that it can handle new attributes gracefully.
   *
   * @param config config
   * @param client client
   * @param attributes The attributes to set. See {@link #getQueueAttributes} for valid attribute types.
   * @param queueUrl URL of the queue. This parameter is optional and if you do not specify queueUrl you need to set in the
   *        configuration level Default Global Queue URL.
   * @return RequestId is a unique and anonymous ID that Amazon SQS assigns to each request. Amazon recommends that you save the
   *         RequestId, as it may prove useful if you encounter a problem with Amazon SQS.
   */
  @MediaType("text/plain")
  @Throws(CommonErrorTypeProvider.class)
  public String setQueueAttributes(@Config SQSConfiguration config,
                                   @Connection SQSConnection client,
                                   @Content Map<String, String> attributes,
                                   @Summary("URL of the queue This parameter is optional and if you do not specify "
                                       + "queueUrl you need to set in the configuration level Default Global Queue URL.") @Optional String queueUrl) {

    // The attribute map is sent as given, and only the request ID is returned. Changes may take
    // time to show in later reads.
    return client
        .setQueueAttributes(new SetQueueAttributesRequest(config.getUrl(queueUrl), attributes))
        .getSdkResponseMetadata()
        .getRequestId();
  }

  /**
   * Retrieves the value for the ApproximateNumberOfMessages attribute from a queue.
   *
   * @param config config
   * @param client client
   * @param queueUrl URL of the queue. This parameter is optional and if you do not specify queueUrl you need to set in the
   *        configuration level Default Global Queue URL.
   * @return result Wrapping the number of messages.
   */
  @Throws(CommonErrorTypeProvider.class)
  public Result<Integer, RequestIDAttribute> getApproximateNumberOfMessages(@Config SQSConfiguration config,
                                                                            @Connection SQSConnection client,
                                                                            @Summary("URL of the queue. This parameter is optional and if you do not "
                                                                                + "specify queueUrl you need to set in the configuration level Default Global Queue URL.") @Optional String queueUrl) {
    // Only this one attribute is requested, so the returned map holds at most this key.
    GetQueueAttributesResult getQueueAttributesResult = client
        .getQueueAttributes(new GetQueueAttributesRequest(config.getUrl(queueUrl))
            .withAttributeNames("ApproximateNumberOfMessages"));

    // Only ApproximateNumberOfMessages is requested, and its text value is parsed into an int. If
    // the returned map has no such key, parseInt gets null and throws NumberFormatException. A
    // value such as "42" becomes the payload 42, and the request ID goes into the attributes.
    return getResult(parseInt(getQueueAttributesResult.getAttributes()
        .get("ApproximateNumberOfMessages")), getQueueAttributesResult);
  }

  /**
   * Retrieves one or more messages (up to 10), from the specified queue. Using waitTimeSeconds, you can implement long polling.
   *
   * @param config config
   * @param client client
   * @param queueUrl Queue URL. This parameter is optional and if you do not specify queueUrl you need to set in the
   *        configuration level Default Global Queue URL.
   * @param waitTime Maximum duration of a single poll, in seconds. Valid values are from 0 to 20. Use 0 for short polling.
   * @param maxNumberOfMessages  The maximum number of messages to return. Amazon SQS never returns more messages than this
   *        value (however, fewer messages might be returned).  Default 1. Valid values: 1 to 10.
   * @return A {@link Result} with the received messages
   */
  @Throws(ReadErrorTypeProvider.class)
  public Result<List<Message>, RequestIDAttribute> read(@Config SQSConfiguration config,
                                                        @Connection SQSConnection client,
                                                        @Summary("Queue URL. This parameter is optional and if you do not "
                                                            + "specify queueUrl you need to set in the configuration level "
                                                            + "Default Global Queue URL.") @Optional String queueUrl,
                                                        @Summary("Maximum duration of a single poll, in seconds. Valid values are from 0 to 20. Use 0 for short polling.") @Placement(
                                                            tab = "Advanced") @DisplayName("Wait time") @ConfigOverride int waitTime,
                                                        int maxNumberOfMessages) {
    // The wait time is checked before any request is built, so an out-of-range value never reaches
    // the queue. 0 and 20 are both accepted: 0 gives short polling and 20 is the longest single
    // poll allowed here. maxNumberOfMessages is passed through unchecked.
    if (waitTime < 0 || waitTime > 20) {
      throw new WaitTimeOutOfRangeException(waitTime);
    }

    // Asking for "All" system attributes and "All" message attributes lets every received message
    // carry its full metadata into wrapMessage. Narrowing these lists would leave the wrapped
    // messages with fewer attributes.
    ReceiveMessageRequest receiveMessageRequest =
        new ReceiveMessageRequest(config.getUrl(queueUrl))
            .withAttributeNames("All")
            .withMessageAttributeNames("All")
            .withMaxNumberOfMessages(maxNumberOfMessages)
            .withWaitTimeSeconds(waitTime);

    // One receive call is made. With a wait time above 0 it can block for up to that many seconds
    // before returning.
    ReceiveMessageResult result = client.receiveMessage(receiveMessageRequest);
    // This is a fresh mutable list, so callers never get the SDK's own message list.
    List<Message> messages = new ArrayList<>();
    // Each SDK message is wrapped into the connector's Message type in arrival order. An empty
    // receive yields an empty list, not an error.
    for (com.amazonaws.services.sqs.model.Message message : result.getMessages()) {
      messages.add(wrapMessage(message));
    }

    // The list becomes the payload and the receive request ID becomes the attribute.
    return getResult(messages, result);
  }

  /**
   * Overload for payloads that are not plain text; no media type is set on the built result.
   */
  private <T> Result<T, RequestIDAttribute> getResult(T payload, AmazonWebServiceResult<ResponseMetadata> amazonWebServiceResult) {
    return getResult(payload, amazonWebServiceResult, null);
  }

  /**
   * Builds every typed result the same way: the payload is the domain value, and the request ID
   * from the SDK response metadata always goes into RequestIDAttribute. mediaType may be null, as
   * the two-argument overload passes.
   */
  private <T> Result<T, RequestIDAttribute> getResult(T payload,
                                                      AmazonWebServiceResult<ResponseMetadata> amazonWebServiceResult,
                                                      org.mule.runtime.api.metadata.MediaType mediaType) {
    // Keeping the request ID in the attributes lets the payload stay a Map, List, Integer or model
    // object, while the ID is still available to the flow.
    return Result.<T, RequestIDAttribute>builder()
        .mediaType(mediaType)
        .output(payload)
        .attributes(new RequestIDAttribute(amazonWebServiceResult.getSdkResponseMetadata().getRequestId()))
        .build();
  }
}
