/*
 * Receives the exception a task threw, posted through the task's Scheduler.
 */
package com.transsion.task;

public interface ErrorListener {

    void onError(Throwable e);

}
