/*
 * Tests the connector's queue operations by running them through the example host against the
 * local SQS. Each test connects, either explicitly or on its first `run`, and makes its queues
 * with random names through `newQueue`. Parameters are given as text, and results are checked
 * directly or by reading queue attributes back through `getQueueAttributes`. One test replaces the
 * connection's SQS client with a Mockito spy so it can check the requests sent. The last test
 * reconnects with configuration settings to check which values an operation falls back on when it
 * is given none.
 */
package org.mule.extension.sqs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.AddPermissionRequest;
import com.amazonaws.services.sqs.model.RemovePermissionRequest;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mule.extension.sqs.internal.connection.SQSConnection;
import org.mule.extension.sqs.internal.error.exception.WaitTimeOutOfRangeException;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.extension.api.runtime.operation.Result;

public class QueueOperationsTest extends SQSTestSupport {

  @Test
  public void createsFindsListsAndDeletesAQueue() throws Exception {
    connect(settings());
    // `host.run` is called directly, not `run`, because `run` unwraps the `Result` and this test
    // also checks the media type.
    Result<?, ?> created = (Result<?, ?>) host.run("createQueue", map("queueName", "managed-queue"), connection);
    String queueUrl = (String) created.getOutput();
    assertThat(created.getMediaType(), is(MediaType.TEXT));

    assertThat(run("getQueueUrl", "queueName", "managed-queue"), is(queueUrl));
    // `contains` needs the list to hold exactly this URL. The prefix "managed-" matches only this
    // queue, since `newQueue` names queues with "q-".
    assertThat(run("listQueues", "queueNamePrefix", "managed-"), contains(queueUrl));

    run("deleteQueue", "queueUrl", queueUrl);
    // Without a prefix the listing also holds other tests' queues, so only the absence of this URL
    // is checked.
    assertThat(run("listQueues"), not(hasItem(queueUrl)));
  }

  @Test
  public void setsAndGetsQueueAttributes() throws Exception {
    String queueUrl = newQueue();
    // The attributes are JSON text, which the host converts into the operation's map parameter.
    run("setQueueAttributes", "queueUrl", queueUrl, "attributes", "{\"VisibilityTimeout\":\"45\"}");
    assertThat(attribute(queueUrl, "VisibilityTimeout"), is("45"));

    run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"one\"}");
    run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"two\"}");
    // `is(2)` compares against an Integer, so the operation's output must be an Integer count.
    assertThat(run("getApproximateNumberOfMessages", "queueUrl", queueUrl), is(2));
  }

  @Test
  public void addsAndRemovesPermissionsOnTheQueue() throws Exception {
    // The local SQS accepts permission calls without keeping a policy, so the requests it got are
    // checked instead.
    String queueUrl = newQueue();
    // The private client field is read by reflection, wrapped in a spy that still calls the real
    // client, and written back. Later operations on this connection therefore go through the spy.
    Field client = SQSConnection.class.getDeclaredField("amazonSQS");
    client.setAccessible(true);
    AmazonSQS amazonSQS = spy((AmazonSQS) client.get(connection));
    client.set(connection, amazonSQS);

    run("addPermission", "queueUrl", queueUrl, "label", "readers", "accountIds", "[\"123456789012\"]",
        "actions", "[\"ReceiveMessage\"]");
    run("removePermission", "queueUrl", queueUrl, "label", "readers");

    ArgumentCaptor<AddPermissionRequest> added = ArgumentCaptor.forClass(AddPermissionRequest.class);
    verify(amazonSQS).addPermission(added.capture());
    // The check relies on the SDK request's value equality. The captured request must carry this
    // URL, label, account id and action, converted from the JSON arrays passed above.
    assertThat(added.getValue(), is(new AddPermissionRequest(queueUrl, "readers", List.of("123456789012"),
                                                             List.of("ReceiveMessage"))));
    // `verify` with an argument also matches by equality, so the request must carry exactly this
    // URL and label.
    verify(amazonSQS).removePermission(new RemovePermissionRequest(queueUrl, "readers"));
  }

  @Test
  public void listsTheSourceQueuesOfADeadLetterQueue() throws Exception {
    String deadLetterQueueUrl = newQueue();
    String queueArn = attribute(deadLetterQueueUrl, "QueueArn");
    // The redrive policy is itself a JSON string inside the attributes JSON, which is why its
    // quotes are escaped twice. It points this new queue at the dead-letter queue's ARN.
    String sourceQueueUrl = newQueue("{\"RedrivePolicy\":\"{\\\"deadLetterTargetArn\\\":\\\"" + queueArn
        + "\\\",\\\"maxReceiveCount\\\":\\\"3\\\"}\"}");

    // The dead-letter queue is new, so the only source queue listed should be the one just
    // created.
    assertThat(run("listDeadLetterSourceQueues", "queueUrl", deadLetterQueueUrl), contains(sourceQueueUrl));
  }

  @Test
  public void purgesAQueue() throws Exception {
    String queueUrl = newQueue();
    run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"one\"}");
    run("purgeQueue", "queueUrl", queueUrl);
    // The local server's count reads 0 right after the purge.
    assertThat(run("getApproximateNumberOfMessages", "queueUrl", queueUrl), is(0));
  }

  @Test
  public void fallsBackToTheConfiguredQueueUrlAndWaitTime() throws Exception {
    String queueUrl = newQueue();
    // `sendMessage` is given no queue URL, so the message must land in the configured
    // `defaultGlobalQueueUrl`.
    connect(settings("defaultGlobalQueueUrl", queueUrl, "waitTime", "0"));
    run("sendMessage", "message", "{\"body\":\"to the default queue\"}");
    assertThat(run("getApproximateNumberOfMessages", "queueUrl", queueUrl), is(1));

    // A read given no wait time takes the configuration's, which is checked like its own.
    connect(settings("defaultGlobalQueueUrl", queueUrl, "waitTime", "21"));
    // `assertThrows` takes any Exception, and the type is checked afterwards, because `run` throws
    // whatever the connector's exception handler returns.
    Exception e = assertThrows(Exception.class, () -> run("read", "maxNumberOfMessages", "1"));
    assertThat(e, instanceOf(WaitTimeOutOfRangeException.class));
  }
}
