/*
 * Passes the tag and message straight to android.util.Log at debug or error level, with no
 * filtering or formatting.
 */
package com.transsion.ui.util;

import android.util.Log;

/**
 * Log output of the ui widgets.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
