/*
 * Turns the polling frequency and the start delay into milliseconds, both measured in the single
 * shared time unit. With the defaults, polling starts at once and polls are 1000 ms apart.
 */
package org.mule.extension.sqs.internal.source.params;

import java.util.concurrent.TimeUnit;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * How often the source polls, and how long it waits before its first poll.
 */
public class PollingParameters {

  @Parameter
  @Optional(defaultValue = "1000")
  @Summary("The time between the end of one poll and the start of the next.")
  private long frequency;

  @Parameter
  @Optional(defaultValue = "0")
  @Summary("The time to wait before the first poll.")
  private long startDelay;

  @Parameter
  @Optional(defaultValue = "MILLISECONDS")
  @Summary("Time unit of the frequency and the start delay.")
  private TimeUnit timeUnit;

  public long getFrequencyInMillis() {
    // toMillis stops at Long.MAX_VALUE instead of overflowing. For example, a frequency of 5 in
    // SECONDS gives 5000. The start-delay getter below converts its value the same way.
    return timeUnit.toMillis(frequency);
  }

  public long getStartDelayInMillis() {
    return timeUnit.toMillis(startDelay);
  }
}
