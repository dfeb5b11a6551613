/*
 * Tells whether the calling thread is running the main Looper, that is, the UI thread.
 */
package com.zero.ta.common.util;

import android.os.Looper;

public class ThreadUtils {
    /**
     * 是否运行在主线程
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


}
