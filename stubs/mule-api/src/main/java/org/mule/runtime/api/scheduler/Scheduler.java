/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.api.scheduler;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the host's threads until stopped.
 */
public interface Scheduler extends Executor {

  /**
   * Stops taking tasks, waits up to the configured shutdown timeout for running ones, then
   * interrupts them.
   */
  void stop();
}
