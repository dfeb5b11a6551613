/*
 * Runs a Task once on Task's shared executor and reports the outcome to listeners through a
 * Scheduler. Listeners are added first, then submit queues this object; run calls the task and has
 * Dispatcher post a success or error callback. cancel marks runner and task cancelled and
 * interrupts the future, and posted callbacks check the flag before each listener.
 */
package com.transsion.task;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class TaskRunner<T> implements Cancelable, TaskResult<T>, Runnable {

    private ArrayList<SuccessListener<T>> successListeners = new ArrayList<>(2);
    private ArrayList<ErrorListener> errorListeners = new ArrayList<>(2);
    private TaskLogger logger;

    private Task<T> task;
    private Scheduler scheduler;
    /**
     * Volatile because cancel runs on the caller's thread while run and the posted callbacks read
     * it on others.
     */
    private volatile boolean cancelled;

    private Future<?> future;

    private TaskRunner(Task<T> task, Scheduler scheduler) {

        this.task = task;
        this.scheduler = scheduler;
        logger = task.logger;
    }

    public static <T> TaskRunner<T> of(Task<T> task, Scheduler scheduler) {
        return new TaskRunner<>(task, scheduler);
    }


    @Override
    public TaskResult<T> addSuccessListener(SuccessListener<T> listener) {
        successListeners.add(listener);
        return this;
    }

    @Override
    public TaskResult<T> addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
        return this;
    }

    @Override
    public Cancelable submit() {
        logger.log("TaskResultPackage.submit()");
        // submit must precede cancel, which dereferences future.
        future = Task.executor.submit(this);
        return this;
    }

    private Dispatcher dispatcher = new Dispatcher();

    @Override
    public void run() {
        try {
            T res = task.call();
            if (cancelled || Thread.interrupted()) {
                dispatcher.cancel();
            }
            dispatcher.dispatchSuccess(res);
        } catch (Exception e) {
            // An interrupt, such as from cancel's future.cancel(true) or a RetryTask sleep, is
            // only logged as a cancel; error listeners never hear of it.
            if (InterruptedException.class.isInstance(e)) {
                dispatcher.cancel();
            } else {
                dispatcher.dispatchError(e);
            }
        }
    }

    @Override
    public void cancel() {
        // A repeated call returns at once, so future.cancel and the log run only once.
        if (cancelled) {
            return;
        }
        task.cancelled = true;
        cancelled = true;
        future.cancel(true);
        logger.log("TaskResultPackage.cancel()");
    }

    private class Dispatcher {

        void dispatchSuccess(final T result) {
            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    logger.log("Dispatcher.onSuccess");
                    // Checked again on the scheduler's thread, since cancel may land after the
                    // post but before this runs.
                    if (cancelled) {
                        return;
                    }
                    for (SuccessListener listener : successListeners) {
                        if (cancelled) {
                            break;
                        }
                        listener.onSuccess(result);
                    }
                }
            });
        }

        void dispatchError(final Exception error) {
            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    logger.log("Dispatcher.onError");
                    if (cancelled) {
                        return;
                    }
                    for (ErrorListener listener : errorListeners) {
                        if (cancelled) {
                            break;
                        }
                        listener.onError(error);
                    }
                }
            });
        }

        void cancel() {
            logger.log("Dispatcher.onCanceled");
        }
    }
}
