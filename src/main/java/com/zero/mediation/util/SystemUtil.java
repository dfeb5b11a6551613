/*
 * Keeps process-wide static flags and a main-looper Handler, all created when the class loads.
 * isGoDevice and isLiteMode are fixed at that moment, while initialized starts false and stays
 * mutable.
 */
package com.zero.mediation.util;

import android.os.Handler;
import android.os.Looper;

import com.zero.common.constant.Constants;
import com.zero.ta.common.util.DeviceInfo;

/**
 * Device and run-mode facts the mediation requests report, and main-thread posting.
 */
public class SystemUtil {
    /**
     * When true, ConfigDataServer trusts the stored "empty_data" flag instead of reading the DB.
     */
    public static boolean initialized;
    /** Android Go build. */
    public static boolean isGoDevice = DeviceInfo.isGoBuild();
    /** The SDK runs in lite mode (Constants.LITE). */
    public static boolean isLiteMode = Constants.LITE;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs at once on the main thread, else posts there.
     */
    public static void runOnMainThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread. There the runnable
        // runs synchronously before this returns; elsewhere it runs later, in queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
