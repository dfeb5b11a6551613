package com.zero.mediation.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.transsion.core.CoreManager;
import com.zero.common.constant.Constants;

/**
 * Device and run-mode facts the mediation requests report, and main-thread posting.
 */
public class SystemUtil {
    /**
     * When true, ConfigDataServer trusts the stored "empty_data" flag instead of reading the DB.
     */
    public static boolean initialized;
    /** Android Go (low-RAM) device. */
    public static boolean isGoDevice = isLowRamDevice();
    /** The SDK runs in lite mode (Constants.LITE). */
    public static boolean isLiteMode = Constants.LITE;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static boolean isLowRamDevice() {
        try {
            ActivityManager am = (ActivityManager) CoreManager.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            return am != null && am.isLowRamDevice();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs at once on the main thread, else posts there.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
