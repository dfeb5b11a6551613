/*
 * Takes trace messages from tasks and runners; Task supplies silent and console versions.
 */
package com.transsion.task;

public interface TaskLogger {

    void log(String info);

}
