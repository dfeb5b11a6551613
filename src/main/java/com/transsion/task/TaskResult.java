/*
 * Lets callers register result listeners before submit starts the task on the shared pool.
 */
package com.transsion.task;

public interface TaskResult<T> {

    TaskResult<T> addErrorListener(ErrorListener listener);

    TaskResult<T> addSuccessListener(SuccessListener<T> listener);

    Cancelable submit();
}
