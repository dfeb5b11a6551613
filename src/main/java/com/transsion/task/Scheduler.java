/*
 * Decides the thread on which TaskRunner delivers success and error callbacks.
 */
package com.transsion.task;

public interface Scheduler {

    void post(Runnable runnable);

}
