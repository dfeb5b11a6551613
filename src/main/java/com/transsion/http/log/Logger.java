/*
 * Logging interface the HTTP code writes through; the builders' debug setter calls setEnabled on
 * the one shared instance.
 */
package com.transsion.http.log;

/**
 * The HTTP library's logger; LoggerProvider holds the one in use.
 */
public interface Logger {

    void setEnabled(boolean enabled);

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable tr);
}
