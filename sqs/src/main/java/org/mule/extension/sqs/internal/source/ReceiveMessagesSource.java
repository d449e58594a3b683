/*
 * Message source that checks its polling settings, waits an optional start delay, opens one SQS
 * connection and starts several poll loops that all run the same MessageReceiver on an IO
 * scheduler. The visibility timeout is converted to whole seconds before the receiver is built,
 * and the queue URL is resolved through the configuration. Stopping follows a fixed order: the
 * receiver's flag is cleared, then the scheduler is stopped, then the connection is disconnected.
 * When setup fails partway, onStart runs that same teardown.
 */
package org.mule.extension.sqs.internal.source;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.mule.extension.sqs.internal.config.SQSConfiguration;
import org.mule.extension.sqs.internal.connection.SQSConnection;
import org.mule.extension.sqs.internal.error.exception.NumberOfThreadsOutOfRangeException;
import org.mule.extension.sqs.internal.error.exception.SQSRuntimeException;
import org.mule.extension.sqs.internal.error.exception.WaitTimeOutOfRangeException;
import org.mule.extension.sqs.internal.source.params.PollingParameters;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.scheduler.Scheduler;
import org.mule.runtime.api.scheduler.SchedulerConfig;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.ConfigOverride;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.annotation.source.ClusterSupport;
import org.mule.runtime.extension.api.annotation.source.EmitsResponse;
import org.mule.runtime.extension.api.annotation.source.SourceClusterSupport;
import org.mule.runtime.extension.api.runtime.source.Source;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Source to handle the behavior of the message receiver.
 */
@DisplayName("Receive messages")
@Alias("receivemessages")
@EmitsResponse
@MediaType(value = "text/plain")
@ClusterSupport(SourceClusterSupport.DEFAULT_ALL_NODES)
public class ReceiveMessagesSource extends Source<String, Map<String, Object>> {

  private static final Logger logger = LoggerFactory.getLogger(ReceiveMessagesSource.class);
  private static final String SCHEDULER_NAME = "mule-amazon-sqs-connector_receive-messages-source";

  @Config
  private SQSConfiguration configuration;

  @Connection
  private ConnectionProvider<SQSConnection> connectionProvider;

  /**
   * Counted in visibilityTimeoutUnit and converted to seconds in onStart.
   */
  @Parameter
  @Optional(defaultValue = "30")
  @Summary("The duration the retrieved messages are hidden from subsequent calls to retrieve.")
  private int visibilityTimeout;

  @Parameter
  @Optional(defaultValue = "SECONDS")
  @Summary("Time unit to be used in the Visibility Timeout configuration.")
  private TimeUnit visibilityTimeoutUnit;

  @Parameter
  @Optional(defaultValue = "false")
  @Summary("Flag that indicates if you want to preserve the messages in the queue. False by default, so the messages are going to be deleted.")
  private boolean preserveMessages;

  /**
   * Passed as the maximum number of messages per receive request; this class does not check its
   * range.
   */
  @Parameter
  @Optional(defaultValue = "1")
  @Summary("The number of messages to be retrieved on each call (10 messages max). By default, 1 message will be retrieved.")
  private int numberOfMessages;

  @Parameter
  @Optional
  @Summary("The queue URL where messages are to be fetched from.")
  private String queueUrl;

  /**
   * Checked in onStart to lie in 0..20 inclusive; outside that range the source fails to start.
   */
  @DisplayName("Wait time")
  @Parameter
  @ConfigOverride
  @Placement(tab = "Advanced", order = 1)
  @Summary("Maximum duration of a single poll, in seconds. Valid values are from 0 to 20. Use 0 for short polling.")
  private int waitTime;

  /**
   * Serves as both the scheduler's concurrency limit and the number of times the receiver is
   * submitted, so each submission gets its own thread.
   */
  @DisplayName("Number of consuming threads")
  @Parameter
  @Optional(defaultValue = "1")
  @Placement(tab = "Advanced", order = 2)
  @Summary("Number of threads used to consume the messages in the inbound flow. This value must be an integer greater than 0.")
  private int numberOfConsumingThreads;

  @ParameterGroup(name = "Polling parameters")
  private PollingParameters pollingParameters;

  /**
   * A single receiver shared by every consuming thread; stopping it stops all of them.
   */
  private MessageReceiver messageReceiver;

  private SQSConnection sqsClient;

  @Inject
  private SchedulerService schedulerService;

  @Inject
  private SchedulerConfig schedulerConfig;

  private Scheduler scheduler;

  @Override
  public void onStart(SourceCallback<String, Map<String, Object>> sourceCallback) throws MuleException {

    // Checks run before the delay and the connect, so bad settings fail without opening a
    // connection.
    if (this.waitTime < 0 || this.waitTime > 20) {
      throw new WaitTimeOutOfRangeException(this.waitTime);
    }

    if (this.numberOfConsumingThreads <= 0) {
      throw new NumberOfThreadsOutOfRangeException(this.numberOfConsumingThreads);
    }

    // A delay of 0 sleeps for no time and a negative delay skips the sleep; an interruption
    // becomes an SQSRuntimeException, with the interrupt flag restored.
    if (this.pollingParameters.getStartDelayInMillis() >= 0) {
      try {
        Thread.sleep(this.pollingParameters.getStartDelayInMillis());
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new SQSRuntimeException(e);
      }
    }

    // One connection is shared by every consuming thread. onStop disconnects it, and so does a
    // failure below.
    sqsClient = connectionProvider.connect();

    try {
      // Conversion truncates to whole seconds: 2 MINUTES gives 120, 500 MILLISECONDS gives 0. A
      // value past int range makes toIntExact throw ArithmeticException, which the catch below
      // handles.
      messageReceiver = new MessageReceiver(sourceCallback, sqsClient, Math.toIntExact(
                                                                                       visibilityTimeoutUnit.toSeconds(visibilityTimeout)),
                                            preserveMessages, numberOfMessages, configuration.getUrl(queueUrl), waitTime,
                                            pollingParameters.getFrequencyInMillis());

      scheduler =
          this.schedulerService.ioScheduler(SchedulerConfig.config().withName(SCHEDULER_NAME)
              .withMaxConcurrentTasks(this.numberOfConsumingThreads).withShutdownTimeout(30, TimeUnit.SECONDS));

      // With 3 consuming threads the same receiver is executed 3 times, giving 3 concurrent poll
      // loops over the one connection.
      for (int i = 0; i < this.numberOfConsumingThreads; i++) {
        logger.debug("Starting message receiver on thread {}", i);
        scheduler.execute(messageReceiver);
      }
    } catch (RuntimeException e) {
      // Tears down whatever was set before the failure, then rethrows so the runtime sees the
      // original error.
      onStop();
      throw e;
    }
  }

  @Override
  public void onStop() {
    // Any field may be null if onStart failed before setting it. The flag is cleared before the
    // scheduler stops, so the loops can leave on their own, and the connection is closed last.
    if (this.messageReceiver != null) {
      logger.debug("Stopping message receiver");
      this.messageReceiver.stop();
    }

    if (this.scheduler != null) {
      logger.debug("Stopping scheduler with name {}", SCHEDULER_NAME);
      this.scheduler.stop();
    }

    if (this.sqsClient != null) {
      logger.debug("Disconnecting the source's connection");
      connectionProvider.disconnect(this.sqsClient);
      // Clearing the field keeps a repeated onStop from disconnecting the same connection twice.
      this.sqsClient = null;
    }
  }
}
