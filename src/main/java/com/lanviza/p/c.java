package com.lanviza.p;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a fixed number of threads.
 */
public class c {
    private final ExecutorService executor;

    public c(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    public void a(Runnable task) {
        executor.execute(task);
    }

    /** Stops: running tasks finish, no new ones start. */
    public void a() {
        executor.shutdown();
    }
}
