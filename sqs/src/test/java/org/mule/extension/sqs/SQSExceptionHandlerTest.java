/*
 * Tests the connector's `@OnException` handler through `ExampleHost.enrich`. Recognised AWS error
 * codes must become their SQS error types. Unknown codes and non-AWS exceptions must become
 * `SQSRuntimeException` with the original as cause, and Mule exceptions must come back as the same
 * instance. The last test triggers a real error from the local server and checks that its type is
 * listed by the operation's `@Throws` provider.
 */
package org.mule.extension.sqs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.sameInstance;
import static org.junit.Assert.assertThrows;

import com.amazonaws.AmazonServiceException;

import java.io.IOException;

import org.junit.Test;
import org.mule.extension.sqs.example.ExampleHost;
import org.mule.extension.sqs.internal.error.SQSErrorType;
import org.mule.extension.sqs.internal.error.exception.SQSRuntimeException;
import org.mule.extension.sqs.internal.error.exception.WaitTimeOutOfRangeException;
import org.mule.extension.sqs.internal.operation.SQSOperations;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.exception.ModuleException;

public class SQSExceptionHandlerTest extends SQSTestSupport {

  /**
   * Only the error code is set, because the handler chooses the error type from the code.
   */
  private static AmazonServiceException awsError(String code) {
    AmazonServiceException e = new AmazonServiceException("failed");
    e.setErrorCode(code);
    return e;
  }

  private static Object typeOf(Exception e) throws Exception {
    Exception enriched = ExampleHost.enrich(e);
    // A string stands for the `SQSRuntimeException` case so that one `assertThat` can compare
    // either kind. Any other result is cast to `ModuleException` to read its type.
    return enriched instanceof SQSRuntimeException ? "SQSRuntimeException" : ((ModuleException) enriched).getType();
  }

  @Test
  public void awsErrorCodesBecomeTheirErrorTypes() throws Exception {
    assertThat(typeOf(awsError("InvalidParameterValue")), is(SQSErrorType.INVALID_DATA));
    assertThat(typeOf(awsError("AccessDeniedException")), is(SQSErrorType.ACCESS_DENIED));
    assertThat(typeOf(awsError("SignatureDoesNotMatch")), is(SQSErrorType.INVALID_CREDENTIALS));
    assertThat(typeOf(awsError("ThrottlingException")), is(SQSErrorType.THROTTLING_EXCEPTION));
    assertThat(typeOf(awsError("AWS.SimpleQueueService.PurgeQueueInProgress")), is(SQSErrorType.PURGE_QUEUE_IN_PROGRESS));
    // `INVALID_CREDENTIALS` is a child of `SECURITY`, so handlers for `SECURITY` also catch it.
    assertThat(SQSErrorType.INVALID_CREDENTIALS.getParent().get(), is(SQSErrorType.SECURITY));
  }

  @Test
  public void otherFailuresBecomeSQSRuntimeExceptions() throws Exception {
    assertThat(typeOf(awsError("SomethingNew")), is("SQSRuntimeException"));
    assertThat(typeOf(new IOException("disk")), is("SQSRuntimeException"));
    // The wrapped exception keeps the original as its cause.
    assertThat(ExampleHost.enrich(new IOException("disk")).getCause(), instanceOf(IOException.class));
  }

  @Test
  public void muleExceptionsPassThrough() throws Exception {
    ConnectionException connectionException = new ConnectionException("down", null);
    WaitTimeOutOfRangeException moduleException = new WaitTimeOutOfRangeException(30);
    // `sameInstance` shows these are returned unchanged, not wrapped.
    assertThat(ExampleHost.enrich(connectionException), sameInstance(connectionException));
    assertThat(ExampleHost.enrich(moduleException), sameInstance(moduleException));
  }

  @Test
  public void operationErrorsAreAmongTheTypesTheyDeclare() throws Exception {
    String queueUrl = newQueue();
    // The last path segment of the URL is the existing queue's name. Creating it again with
    // different attributes makes the local server report a queue-exists error.
    ModuleException e = assertThrows(ModuleException.class, () -> run("createQueue", "queueName",
        queueUrl.substring(queueUrl.lastIndexOf('/') + 1), "attributes", "{\"VisibilityTimeout\":\"7\"}"));
    assertThat(e.getType(), is(SQSErrorType.QUEUE_ALREADY_EXISTS));
    // The parameter types must match the operation's signature exactly, or `getMethod` throws
    // `NoSuchMethodException`.
    Throws declared = SQSOperations.class.getMethod("createQueue", org.mule.extension.sqs.internal.connection.SQSConnection.class,
                                                    String.class, java.util.Map.class).getAnnotation(Throws.class);
    // Only the first provider in `@Throws` is instantiated, and its types must include both the
    // type just seen and `INVALID_DATA`.
    assertThat(declared.value()[0].getDeclaredConstructor().newInstance().getErrorTypes(),
               hasItems(SQSErrorType.QUEUE_ALREADY_EXISTS, SQSErrorType.INVALID_DATA));
  }
}
