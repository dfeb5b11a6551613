/*
 * Holds the application context and the debug and verbose flags as process-wide static state. init
 * has to run before getContext, which throws until then. On its first call init keeps the
 * application context, starts the background advertising id lookup in DeviceInfo and passes the
 * context on to SpUtils.
 */
package com.transsion.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.transsion.core.device.DeviceInfo;
import com.transsion.core.log.LogUtils;
import com.transsion.core.util.SpUtils;

public class CoreManager {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static boolean isDebug = false;
    private static boolean verbose = false;

    public static void init(@NonNull Context context) {
        // Only the first init takes effect, so a later call can never replace the stored context.
        if (CoreManager.context != null) {
            return;
        }
        // The application context is stored instead of the given one, so the static field does not
        // keep an activity alive.
        CoreManager.context = context.getApplicationContext();
        DeviceInfo.getAdvertisingId();
        SpUtils.setContext(getContext());
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static Context getContext() {
        if (context == null) throw new NullPointerException("u should init first");
        return context;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isDebug) {
        CoreManager.isDebug = isDebug;
        // Turning debug on or off also switches LogUtils output.
        new LogUtils.DebugSwitch().setLogEnabled(isDebug);
    }

    public static void setVerbose(boolean verbose) {
        CoreManager.verbose = verbose;
    }

    public static boolean isVerbose() {
        return verbose;
    }
}
