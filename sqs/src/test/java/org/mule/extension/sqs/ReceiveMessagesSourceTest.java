/*
 * Tests the receivemessages source. `receiveAll` sends three messages to a new queue and
 * reconnects with that queue as the default and a one-second wait time. It then starts the source
 * with the given parameters and a callback that collects results, and waits for three messages or
 * about ten seconds. Afterwards it stops the source and checks that the SDK's count of open
 * clients is what it was before. The tests then read queue attributes to see whether messages were
 * deleted or left in flight.
 */
package org.mule.extension.sqs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThrows;

import com.amazonaws.http.IdleConnectionReaper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.mule.extension.sqs.internal.error.exception.NumberOfThreadsOutOfRangeException;
import org.mule.extension.sqs.internal.error.exception.WaitTimeOutOfRangeException;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.Source;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;

public class ReceiveMessagesSourceTest extends SQSTestSupport {

  /**
   * A thread-safe list is used because the source's threads add results while the test thread
   * reads the size.
   */
  private final List<Result<String, Map<String, Object>>> received = new CopyOnWriteArrayList<>();

  private final SourceCallback<String, Map<String, Object>> callback = new SourceCallback<String, Map<String, Object>>() {

    @Override
    public void handle(Result<String, Map<String, Object>> result, SourceCallbackContext context) {
      received.add(result);
    }

    @Override
    public SourceCallbackContext createContext() {
      return new SourceCallbackContext() {};
    }

    @Override
    public void onConnectionException(ConnectionException e) {
      // Any connection exception the source reports fails the test.
      throw new AssertionError(e);
    }
  };

  private String receiveAll(String... namesAndValues) throws Exception {
    String queueUrl = newQueue();
    for (String body : new String[] {"one", "two", "three"}) {
      run("sendMessage", "queueUrl", queueUrl, "message", "{\"body\":\"" + body + "\"}");
    }
    connect(settings("defaultGlobalQueueUrl", queueUrl, "waitTime", "1"));
    // Each open client keeps its connection pool with the SDK's reaper until it is shut down.
    int openClients = openClients();
    Source<Object, Object> source = host.start("receivemessages", map(namesAndValues), callback);
    try {
      // The wait is capped at 200 × 50 ms = 10 s and ends early once three results have arrived.
      for (int i = 0; i < 200 && received.size() < 3; i++) {
        Thread.sleep(50);
      }
    } finally {
      // Stopping in `finally` ends the source's consumers even when the wait is interrupted, so
      // they cannot keep polling into later tests.
      source.onStop();
    }
    // An equal count shows the source left no more clients registered with the reaper than there
    // were before it started.
    assertThat(openClients(), is(openClients));
    assertThat(received.stream().map(Result::getOutput).collect(Collectors.toList()), containsInAnyOrder("one", "two", "three"));
    assertThat(received.get(0).getAttributes().get("sqs.message.receipt.handle") != null, is(true));
    return queueUrl;
  }

  private static int openClients() throws Exception {
    // The method is called on null because it is static. `setAccessible` lets it be called even if
    // it is not public.
    Method size = IdleConnectionReaper.class.getDeclaredMethod("size");
    size.setAccessible(true);
    return (int) size.invoke(null);
  }

  @Test
  public void receivesMessagesAndDeletesThem() throws Exception {
    // Two consuming threads poll at a frequency of 10. All three messages must still arrive
    // exactly once for `containsInAnyOrder` to pass.
    String queueUrl = receiveAll("numberOfConsumingThreads", "2", "frequency", "10");
    // With both counts at zero, every received message was deleted, not just hidden.
    assertThat(attribute(queueUrl, "ApproximateNumberOfMessagesNotVisible"), is("0"));
    assertThat(run("getApproximateNumberOfMessages", "queueUrl", queueUrl), is(0));
  }

  @Test
  public void preservesMessagesWhenAsked() throws Exception {
    String queueUrl = receiveAll("preserveMessages", "true", "numberOfMessages", "10");
    // When messages are preserved they are received but not deleted, so all three stay in flight
    // until their visibility timeout passes.
    assertThat(attribute(queueUrl, "ApproximateNumberOfMessagesNotVisible"), is("3"));
  }

  @Test
  public void waitTimeAndThreadCountAreChecked() throws Exception {
    connect(settings("waitTime", "21"));
    // A wait time of 21 taken from the configuration is rejected when the source starts, before
    // any thread runs.
    assertThrows(WaitTimeOutOfRangeException.class, () -> host.start("receivemessages", map(), callback));
    // The wait time is set to 0 here so that the thread count is the only value left to fail.
    connect(settings("waitTime", "0"));
    assertThrows(NumberOfThreadsOutOfRangeException.class,
                 () -> host.start("receivemessages", map("numberOfConsumingThreads", "0"), callback));
  }
}
