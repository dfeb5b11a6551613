/*
 * Receives each debug-mode message from Logger with its level and caller trace.
 */
package com.transsion.log;

public interface LogFilter {
    void log(int level, String trace, String msg);
}
