/*
 * Integration tests for the two connection providers, run against the test servers that
 * SQSTestSupport exposes. Each test makes its own queue with newQueue and reconnects through
 * connect(settings(...)) before calling operations by name through run.
 */
package org.mule.extension.sqs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mule.extension.sqs.example.ExampleHost;
import org.mule.extension.sqs.internal.error.exception.MissingTestQueueArnException;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionValidationResult;

public class ConnectionTest extends SQSTestSupport {

  @Test
  public void basicConnectionValidatesAgainstTheTestQueue() throws Exception {
    String queueUrl = newQueue();
    // Takes the text after the last '/' of the queue URL: a URL ending in "/q1" gives "q1".
    String queueName = queueUrl.substring(queueUrl.lastIndexOf('/') + 1);

    // The ARN ends with the name of the queue just created, and validation passes. An ARN naming
    // no-such-queue fails, and so do settings with no ARN at all.
    connect(settings("testQueueArn", "arn:aws:sqs:us-east-1:000000000000:" + queueName));
    assertThat(host.getProvider().validate(connection).isValid(), is(true));

    connect(settings());
    ConnectionValidationResult withoutArn = host.getProvider().validate(connection);
    assertThat(withoutArn.isValid(), is(false));
    assertThat(withoutArn.getException(), instanceOf(MissingTestQueueArnException.class));

    connect(settings("testQueueArn", "arn:aws:sqs:us-east-1:000000000000:no-such-queue"));
    assertThat(host.getProvider().validate(connection).isValid(), is(false));
  }

  @Test
  public void blankKeysFailToConnect() throws Exception {
    for (String key : new String[] {"accessKey", "secretKey"}) {
      Map<String, String> settings = settings();
      // Blanks each key in turn while the other keeps its value, and both cases must fail at
      // connect.
      settings.put(key, "");
      assertThrows(ConnectionException.class, () -> new ExampleHost(settings).getProvider().connect());
    }
  }

  @Test
  public void connectsWithASessionTokenOrTheDefaultCredentialsChain() throws Exception {
    String queueUrl = newQueue();
    connect(settings("sessionToken", "token"));
    assertThat(run("listQueues"), hasItem(queueUrl));

    // These properties give the default credentials chain the keys removed from the settings. The
    // finally block clears them so no later test runs with them.
    System.setProperty("aws.accessKeyId", ACCESS_KEY);
    System.setProperty("aws.secretKey", SECRET_KEY);
    try {
      Map<String, String> settings = settings("tryDefaultAWSCredentialsProviderChain", "true");
      settings.remove("accessKey");
      settings.remove("secretKey");
      connect(settings);
      assertThat(run("listQueues"), hasItem(queueUrl));
    } finally {
      System.clearProperty("aws.accessKeyId");
      System.clearProperty("aws.secretKey");
    }
  }

  @Test
  public void roleConnectionAssumesTheRoleThroughSts() throws Exception {
    String roleArn = "arn:aws:iam::123456789012:role/queue-reader";
    String queueUrl = newQueue();
    // customStsEndpoint points the role provider at the test STS server. That server records the
    // role ARNs and session names it served, and the test checks them afterwards.
    connect(settings("provider", "role", "roleARN", roleArn, "customStsEndpoint", SERVERS.getStsEndpoint()));
    // Uses the new queue's name as the prefix, so contains can require exactly that one URL in the
    // list.
    List<String> queues = run("listQueues", "queueNamePrefix", queueUrl.substring(queueUrl.lastIndexOf('/') + 1));

    assertThat(queues, contains(queueUrl));
    assertThat(SERVERS.getSts().getServedRoleArns(), hasItem(roleArn));
    assertThat(SERVERS.getSts().getServedSessionNames(), hasItem("WithRoleARN"));
  }
}
