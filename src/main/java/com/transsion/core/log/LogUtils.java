/*
 * Has two independent paths. The static e and error calls check the volatile switch flipped by
 * DebugSwitch and log under CoreLib. The instance level methods ignore that switch and pass
 * through print, which filters by loggingLevel and adds the optional thread name, caller frame and
 * throwable trace.
 */
package com.transsion.core.log;

import android.util.Log;

/**
 * The core library's logger. Static calls log under the tag "CoreLib" once the debug switch is on
 * (CoreManager.setDebug); instances made by the Builder log under the caller's tag from their
 * logging level up, their owner deciding when to call them.
 */
public class LogUtils {
    private static final String TAG = "CoreLib";
    /**
     * Volatile, so a change made through DebugSwitch on one thread is seen at once by logging
     * threads.
     */
    private static volatile boolean logEnabled = false;

    private String tag = TAG;
    private boolean showThread;
    private boolean showStackTrace;
    private int loggingLevel = Log.VERBOSE;

    /** Turns all core logging on or off. */
    public static class DebugSwitch {
        public void setLogEnabled(boolean enabled) {
            logEnabled = enabled;
        }
    }

    public static class Builder {
        /**
         * build returns the instance the setters filled, so later setter calls still change it.
         * The level starts at VERBOSE, so nothing is dropped until setLoggingLevel is called.
         */
        private final LogUtils logUtils = new LogUtils();

        public Builder tag(String tag) {
            logUtils.tag = tag;
            return this;
        }

        public Builder showThread(boolean showThread) {
            logUtils.showThread = showThread;
            return this;
        }

        public Builder showStackTrace(boolean showStackTrace) {
            logUtils.showStackTrace = showStackTrace;
            return this;
        }

        public LogUtils build() {
            return logUtils;
        }
    }

    public static void e(String msg) {
        if (logEnabled) {
            // String.valueOf makes a null message print as "null".
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void error(Throwable t) {
        if (logEnabled) {
            Log.e(TAG, Log.getStackTraceString(t));
        }
    }

    /** Messages below this android.util.Log level are dropped. */
    public void setLoggingLevel(int level) {
        loggingLevel = level;
    }

    public void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public void v(String tag, String msg, Throwable tr) {
        print(Log.VERBOSE, tag, msg, tr);
    }

    public void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public void d(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public void i(String tag, String msg, Throwable tr) {
        print(Log.INFO, tag, msg, tr);
    }

    public void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public void w(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    public void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    private void print(int level, String tag, String msg, Throwable tr) {
        // Log levels rise from VERBOSE to ERROR, so after setLoggingLevel(Log.WARN) the v, d and i
        // calls return here and only w and e print.
        if (level < loggingLevel) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (showThread) {
            sb.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        sb.append(msg);
        if (showStackTrace) {
            // The frame index only holds while print is called directly from a level method; one
            // more wrapper call in between would name the wrong caller.
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // trace[0] is print, trace[1] the public level method, trace[2] its caller
            if (trace.length > 2) {
                sb.append(" (").append(trace[2]).append(')');
            }
        }
        if (tr != null) {
            sb.append('\n').append(Log.getStackTraceString(tr));
        }
        // A null tag falls back to the builder's tag, which defaults to CoreLib.
        Log.println(level, tag == null ? this.tag : tag, sb.toString());
    }
}
