/*
 * Tests the storage of large message bodies in an S3 bucket. With a threshold of 1 in the default
 * unit, the 5000-character body goes to the bucket; the test confirms this by counting bucket
 * objects through its own S3 client, and reading the message back returns the whole body. It also
 * checks that thresholds out of range fail at connect, and that a missing bucket or a wrong secret
 * key raises its own exception.
 */
package org.mule.extension.sqs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThrows;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mule.extension.sqs.api.model.Message;
import org.mule.extension.sqs.example.ExampleHost;
import org.mule.extension.sqs.internal.error.exception.MessageThresholdOutOfRangeException;
import org.mule.extension.sqs.internal.error.exception.S3BucketAccessDeniedException;
import org.mule.extension.sqs.internal.error.exception.S3BucketNotFoundException;

public class LargePayloadTest extends SQSTestSupport {

  private static final String BODY = "x".repeat(5000);

  /**
   * The pairs given here are added after the base settings and replace them. For example,
   * "bucket", "no-such-bucket" overrides BUCKET, and "messageSizeThreshold", "257" overrides 1.
   */
  private static Map<String, String> largePayloadSettings(String... namesAndValues) {
    Map<String, String> settings = settings("bucket", BUCKET, "customS3Endpoint", SERVERS.getS3Endpoint(),
                                            "messageSizeThreshold", "1");
    settings.putAll(map(namesAndValues));
    return settings;
  }

  /**
   * Builds its own client with the test keys, so the count comes from the bucket directly, not
   * from the connector.
   */
  private int objectsInBucket() {
    AmazonS3 s3 = AmazonS3ClientBuilder.standard()
        .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(ACCESS_KEY, SECRET_KEY)))
        .withEndpointConfiguration(new EndpointConfiguration(SERVERS.getS3Endpoint(), "us-east-1")).build();
    return s3.listObjects(BUCKET).getObjectSummaries().size();
  }

  private void sendsThroughTheBucket(Map<String, String> settings) throws Exception {
    String queueUrl = newQueue();
    // Objects from earlier sends stay in the bucket, so the test compares against the count taken
    // just before this send instead of against a fixed number.
    int objectsBefore = objectsInBucket();
    connect(settings);
    run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"" + BODY + "\"}");
    assertThat(objectsInBucket(), is(objectsBefore + 1));

    // A wait time of 0 returns at once. The body read back must be the full 5000 characters, not
    // what was kept on the queue in their place.
    List<Message> read = run("read", "queueUrl", queueUrl, "waitTime", "0", "maxNumberOfMessages", "1");
    assertThat(read, hasSize(1));
    assertThat(read.get(0).getBody(), is(BODY));
  }

  @Test
  public void storesALargeBodyInTheBucketAndReadsItBack() throws Exception {
    sendsThroughTheBucket(largePayloadSettings());
  }

  @Test
  public void storesALargeBodyWithTheAssumedRoleCredentials() throws Exception {
    sendsThroughTheBucket(largePayloadSettings("provider", "role", "roleARN", "arn:aws:iam::123456789012:role/writer",
                                               "customStsEndpoint", SERVERS.getStsEndpoint()));
  }

  @Test
  public void thresholdOutOfRangeFailsToConnect() throws Exception {
    // Each unit must be one that the connector accepts. 262145 bytes is one more than 256 × 1024 =
    // 262144, and every one of these pairs must make connect throw
    // MessageThresholdOutOfRangeException.
    String[][] thresholds = {{"0", "KB"}, {"257", "KB"}, {"262145", "BYTE"}, {"1", "MB"}};
    for (String[] threshold : thresholds) {
      ExampleHost host = new ExampleHost(largePayloadSettings("messageSizeThreshold", threshold[0],
                                                              "messageSizeThresholdUnit", threshold[1]));
      assertThrows(MessageThresholdOutOfRangeException.class, () -> host.getProvider().connect());
    }
  }

  @Test
  public void missingOrRefusedBucketIsMappedToItsError() throws Exception {
    String queueUrl = newQueue();
    // Connecting is expected to succeed with a missing bucket. The failure has to come from the
    // send that tries to store the body.
    connect(largePayloadSettings("bucket", "no-such-bucket"));
    Exception notFound = assertThrows(Exception.class,
                                      () -> run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"" + BODY + "\"}"));
    assertThat(notFound, instanceOf(S3BucketNotFoundException.class));

    // S3Proxy may refuse an upload before it has read the body, which the client then sees as a
    // broken pipe; a refused download is always seen as the 403 it is.
    connect(largePayloadSettings());
    // Stores an object with correct settings first, so the following read has a body to fetch with
    // the wrong secret.
    run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"" + BODY + "\"}");
    connect(largePayloadSettings("secretKey", "wrong-secret"));
    Exception denied = assertThrows(Exception.class,
                                    () -> run("read", "queueUrl", queueUrl, "waitTime", "0", "maxNumberOfMessages", "1"));
    assertThat(denied, instanceOf(S3BucketAccessDeniedException.class));
  }
}
