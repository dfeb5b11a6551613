/*
 * Wraps a Task so a thrown exception leads to a sleep on the running thread and another attempt,
 * up to maxRetries extra attempts, before the last exception is rethrown.
 */
package com.transsion.task;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class RetryTask<T> extends Task<T> {

    private AtomicInteger remainingRetries;
    private int time;
    private TimeUnit unit;

    private RetryTask(Task<T> task, int maxRetries, int time, TimeUnit unit) {
        super(task, task.logger);
        this.time = time;
        this.unit = unit;
        this.remainingRetries = new AtomicInteger(maxRetries);
    }

    private T retryDelayed() throws Exception {
        Thread.sleep(unit.toMillis(time));
        logger.log("retry on " + remainingRetries.get());
        return call();
    }

    @Override
    public T call() throws Exception {
        try {
            return super.call();
        } catch (Exception e) {
            // getAndDecrement tests the old value: with maxRetries 2, failures see 2, 1, then 0,
            // so the task runs three times before the third failure is rethrown.
            int remain = remainingRetries.getAndDecrement();
            if (remain > 0) {
                return retryDelayed();
            } else {
                throw e;
            }
        }
    }

    static <T> Task<T> wrap(Task<T> task, int maxRetries, int time, TimeUnit unit) {
        return new RetryTask<T>(task, maxRetries, time, unit);
    }

}
