/*
 * Stand-in for the Mule runtime's scheduler service, which the host injects into sources; the host
 * is not rebuilt here. It runs each scheduler's tasks on a plain thread pool.
 */
package org.mule.runtime.api.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorSchedulerService implements SchedulerService {

  @Override
  public Scheduler ioScheduler(SchedulerConfig config) {
    AtomicInteger threads = new AtomicInteger();
    ExecutorService executor = Executors.newFixedThreadPool(config.getMaxConcurrentTasks(), task -> {
      Thread thread = new Thread(task, config.getName() + "-" + threads.incrementAndGet());
      thread.setDaemon(true);
      return thread;
    });
    return new Scheduler() {

      @Override
      public void execute(Runnable task) {
        executor.execute(task);
      }

      @Override
      public void stop() {
        executor.shutdown();
        try {
          if (!executor.awaitTermination(config.getShutdownTimeoutMillis(), TimeUnit.MILLISECONDS)) {
            executor.shutdownNow();
          }
        } catch (InterruptedException e) {
          executor.shutdownNow();
          Thread.currentThread().interrupt();
        }
      }
    };
  }
}
