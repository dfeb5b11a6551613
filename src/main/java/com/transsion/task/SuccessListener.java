/*
 * Receives a task's result, posted through the Scheduler TaskRunner was given.
 */
package com.transsion.task;

public interface SuccessListener<T> {

    void onSuccess(T result);

}
