/*
 * Lets a submitted task be stopped; TaskRunner implements it and returns it from submit.
 */
package com.transsion.task;

public interface Cancelable {

    void cancel();

}
