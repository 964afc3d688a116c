package com.lanviza.p;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a fixed number of threads.
 */
public class TaskExecutor {
    private final ExecutorService executor;

    public TaskExecutor(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Stops: running tasks finish, no new ones start. */
    public void shutdown() {
        executor.shutdown();
    }
}
