/*
 * Wraps a Callable with optional retry, caching and logging, and hands it to TaskRunner to run on
 * a shared background pool. retry and withCacheKey return new wrapper Tasks around this one, so
 * their call order decides which layer runs outermost; executeOn then binds the outermost Task to
 * a Scheduler for delivering results.
 */
package com.transsion.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Task<T> implements Callable<T> {
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "[AdBgThread " + counter.getAndIncrement() + "]");
            // Priority 3 is below Thread.NORM_PRIORITY (5), so these background threads yield to
            // normal-priority work.
            t.setPriority(3);
            return t;
        }
    };

    static final ExecutorService executor =
            new ThreadPoolExecutor(1,
                    4,
                    0L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    threadFactory);

    private Callable<T> callable;


    TaskLogger logger;
    /**
     * Set by TaskRunner.cancel; once true, call returns null without running the callable.
     */
    boolean cancelled = false;

    private Task(Callable<T> cb) {
        callable = cb;
        logger = new TaskLogger() {
            @Override
            public void log(String info) {

            }
        };
    }

    Task(Callable<T> cb, TaskLogger logger) {
        callable = cb;
        this.logger = logger;
    }

    public static <S> Task<S> of(Callable<S> callable) {
        return new Task<S>(callable);
    }

    /**
     * Replaces the logger outright, but wrappers already made by retry or withCacheKey keep the
     * logger they copied, so call this before wrapping.
     */
    public Task<T> setDebug(final boolean debug) {
        this.logger = new TaskLogger() {
            @Override
            public void log(String info) {
                if (debug) {
                    System.out.println(info);
                }
            }
        };

        return this;
    }

    public Task<T> retry(int retries, int delay, TimeUnit unit) {
        return RetryTask.wrap(this, retries, delay, unit);
    }

    public Task<T> withCacheKey(String key) {
        return CachedTask.wrap(this, key);
    }

    public TaskResult<T> executeOn(Scheduler scheduler) {
        return TaskRunner.of(this, scheduler);
    }

    @Override
    public T call() throws Exception {
        if (cancelled) {
            return null;
        }
        logger.log(this.getClass().getSimpleName() + ": call()");
        return callable.call();
    }

}
