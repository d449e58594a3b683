/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.api.scheduler;

import java.util.concurrent.TimeUnit;

/**
 * Each with-method here changes and returns this same object, unlike the Mule runtime's, which
 * returns a changed copy.
 */
public final class SchedulerConfig {

  private String name;
  private int maxConcurrentTasks = Integer.MAX_VALUE;
  private long shutdownTimeoutMillis;

  public static SchedulerConfig config() {
    return new SchedulerConfig();
  }

  public SchedulerConfig withName(String name) {
    this.name = name;
    return this;
  }

  public SchedulerConfig withMaxConcurrentTasks(int maxConcurrentTasks) {
    this.maxConcurrentTasks = maxConcurrentTasks;
    return this;
  }

  public SchedulerConfig withShutdownTimeout(long timeout, TimeUnit unit) {
    this.shutdownTimeoutMillis = unit.toMillis(timeout);
    return this;
  }

  public String getName() {
    return name;
  }

  public int getMaxConcurrentTasks() {
    return maxConcurrentTasks;
  }

  public long getShutdownTimeoutMillis() {
    return shutdownTimeoutMillis;
  }
}
