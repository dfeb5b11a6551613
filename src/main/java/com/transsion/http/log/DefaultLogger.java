/*
 * Singleton logger that forwards messages to a CoreLogger set to print to the console and not save
 * to file. Each call passes two gates: an enabled flag that starts false, and a minimum level
 * compared by shouldLog. Only messages that pass both gates and match one of five Android levels
 * are written. Callers get the shared object through getInstance.
 */
package com.transsion.http.log;

import android.util.Log;

import com.transsion.core.log.CoreLogger;

public class DefaultLogger implements Logger {

    private static DefaultLogger instance = null;

    boolean enabled = false;
    /**
     * Minimum level. VERBOSE is the lowest of the five handled levels, so by default every handled
     * level passes shouldLog.
     */
    int mLoggingLevel = Log.VERBOSE;

    private CoreLogger coreLogger = new CoreLogger.Builder()
            .setLogEnabled(true)
            .setPrintToConsole(true)
            .setSaveToFile(false)
            .build();

    private DefaultLogger() {
    }

    public boolean isLoggingEnabled() {
       return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
    }

    public boolean shouldLog(int logLevel) {
        return logLevel >= mLoggingLevel;
    }

    /**
     * Created lazily on the first call. The second null check inside the lock stops a thread that
     * waited on the lock from building another instance.
     */
    public static DefaultLogger getInstance() {
        if (instance == null) {
            synchronized (DefaultLogger.class) {
                if (null == instance) {
                    instance = new DefaultLogger();
                }
            }
        }
        return instance;
    }

    public void log(int logLevel, String tag, String msg) {
        logWithThrowable(logLevel, tag, msg, null);
    }

    public void logWithThrowable(int logLevel, String tag, String msg,
                                 Throwable throwable) {
        if (isLoggingEnabled() && shouldLog(logLevel)) {
            switch (logLevel) {
                case Log.VERBOSE:
                    coreLogger.v(tag, msg, throwable);
                    break;
                case Log.DEBUG:
                    coreLogger.d(tag, msg, throwable);
                    break;
                case Log.INFO:
                    coreLogger.i(tag, msg, throwable);
                    break;
                case Log.WARN:
                    coreLogger.w(tag, msg, throwable);
                    break;
                case Log.ERROR:
                    coreLogger.e(tag, msg, throwable);
                    break;
                // Levels outside the five cases, such as Log.ASSERT, can pass shouldLog but are
                // dropped here.
                default:
                    break;
            }
        }
    }

    @Override
    public void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable tr) {
        logWithThrowable(Log.ERROR, tag, msg, tr);
    }
}
