/*
 * Writes every message under one fixed tag, prefixed with the caller's class label. Error and
 * warning always log. Debug, info and verbose log only when debugEnabled is set, which is worked
 * out once from the build type property.
 */
package com.almetor.filemanager.util;

import android.text.TextUtils;
import android.util.Log;

public final class FileLog {

    /**
     * Evaluated once when the class loads, so a later property change has no effect until the
     * process restarts.
     */
    private final static boolean debugEnabled = isDebug();

    private static boolean isDebug() {
        boolean should = false;
        final String BUILD_TYPE = "ro.build.type";
        String buildType = FileUtil.getSystemPropertyOrEmpty(BUILD_TYPE);
        // Debug logging is enabled only on userdebug and eng builds
        should = TextUtils.equals(buildType, "userdebug") || TextUtils.equals(buildType, "eng");

        return should;
    }

    /**
     * The message is formatted as "label, text", e.g. "IntentBuilder, e=..." under tag
     * FileManager.
     */
    public static void logError(String msgClass, String msg) {
        Log.e("FileManager", msgClass + ", " + msg);
    }

    public static void logWarn(String msgClass, String msg) {
        Log.w("FileManager", msgClass + ", " + msg);
    }

    public static void logDebug(String msgClass, String msg) {
        if (debugEnabled) {
            Log.d("FileManager", msgClass + ", " + msg);
        }
    }

    public static void logInfo(String msgClass, String msg) {
        if (debugEnabled) {
            Log.i("FileManager", msgClass + ", " + msg);
        }
    }

    public static void logVerbose(String msgClass, String msg) {
        if (debugEnabled) {
            Log.v("FileManager", msgClass + ", " + msg);
        }
    }
}
