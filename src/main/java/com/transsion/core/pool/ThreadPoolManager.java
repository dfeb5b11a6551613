/*
 * Lazily creates one process-wide ThreadPoolExecutor behind a double-checked volatile singleton
 * and passes it runnables through execute.
 */
package com.transsion.core.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one background executor of the SDKs. Tasks run in submission order on up to
 * (cores + 1) threads; idle threads end after 30 seconds.
 */
public class ThreadPoolManager {
    /**
     * With 4 cores this is 5 threads. Because core and maximum size match and the queue is
     * unbounded, extra tasks wait in the queue rather than adding threads.
     */
    private static final int POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
    private static volatile ThreadPoolManager instance;

    private final ThreadPoolExecutor executor;

    private ThreadPoolManager() {
        final AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "core-pool-" + count.incrementAndGet());
                // Daemon threads, so queued work does not keep the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
        // Lets even core threads end after 30 idle seconds, so an idle pool shrinks to no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        // A null runnable is ignored here rather than making ThreadPoolExecutor throw.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
