/*
 * Checks a task's retry and result caching. The run helper wraps a callable in a task with two
 * retries 10 ms apart and a cache key, and runs it on a scheduler that executes work on the
 * calling thread. It then returns whatever the success or error listener received within five
 * seconds.
 */
package com.transsion.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class TaskTest {
    /**
     * Running posted work inline spares the test a real thread or looper.
     */
    private static final Scheduler DIRECT = new Scheduler() {
        @Override
        public void post(Runnable runnable) {
            runnable.run();
        }
    };

    private static <T> Object run(Callable<T> callable, String cacheKey) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> outcome = new AtomicReference<>();
        Task.of(callable).retry(2, 10, TimeUnit.MILLISECONDS).withCacheKey(cacheKey).executeOn(DIRECT)
                .addSuccessListener(new SuccessListener<T>() {
                    @Override
                    public void onSuccess(T result) {
                        outcome.set(result);
                        done.countDown();
                    }
                })
                .addErrorListener(new ErrorListener() {
                    @Override
                    public void onError(Throwable e) {
                        outcome.set(e);
                        done.countDown();
                    }
                })
                .submit();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return outcome.get();
    }

    @Test
    public void retriesThenSucceedsAndServesTheCachedResult() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        Callable<String> flaky = new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The first two calls throw and the third returns, so two retries are just enough
                // to succeed.
                if (calls.incrementAndGet() < 3) {
                    throw new IllegalStateException("try " + calls.get());
                }
                return "ok";
            }
        };
        assertEquals("ok", run(flaky, "task-test-ok"));
        assertEquals(3, calls.get());
        // A second run with the same key gets its result without calling the callable again, as
        // the unchanged count of 3 shows.
        assertEquals("ok", run(flaky, "task-test-ok"));
        assertEquals(3, calls.get());
    }

    @Test
    public void failingCallableReachesErrorListenerAfterRetries() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        Object outcome = run(new Callable<String>() {
            @Override
            public String call() {
                calls.incrementAndGet();
                throw new IllegalStateException("down");
            }
        }, "task-test-fail");
        assertEquals("down", ((Throwable) outcome).getMessage());
        // One first attempt plus two retries gives three calls before the last exception reaches
        // the error listener.
        assertEquals(3, calls.get());
    }
}
