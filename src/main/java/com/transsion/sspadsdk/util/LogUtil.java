/*
 * Switchable logging for the SDK: error lines are always written, debug and info lines only while
 * debug is set.
 */
package com.transsion.sspadsdk.util;

import android.util.Log;

/**
 * The SDK's log switch: debug and info lines are written only while debug is on.
 */
public class LogUtil {

    /**
     * Set by SspAdSdk.init.
     */
    public static boolean debug;

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
