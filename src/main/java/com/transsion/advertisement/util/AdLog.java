/*
 * Static logger for the ad module under one tag. A single process-wide flag, set by setDebug,
 * gates the debug, message and lazy calls.
 */
package com.transsion.advertisement.util;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * The ad module's log: messages and debug lines only while debug is on, warnings and errors always.
 */
public class AdLog {

    private static final String TAG = "Advertisement";
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void logDebug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void logMessage(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    /**
     * Builds the message only while debug is on.
     */
    public static void logLazy(Callable<String> message) {
        // The callable runs only while debug is on, so a costly message is never built otherwise.
        // An exception it throws is logged as a warning and is not passed to the caller.
        if (debug) {
            try {
                Log.d(TAG, message.call());
            } catch (Exception e) {
                Log.w(TAG, "lazy message failed", e);
            }
        }
    }
}
