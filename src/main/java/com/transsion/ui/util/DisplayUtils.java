/*
 * Thin wrappers over Resources and DisplayMetrics. They cover dimension lookups, conversions by
 * density or scaledDensity, and the screen size read from the WindowManager's default display.
 */
package com.transsion.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Size conversions and screen metrics for the ui widgets.
 */
public class DisplayUtils {

    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

    public static int getDimensionPixelOffset(Context context, int resId) {
        // getDimensionPixelOffset truncates the pixel size to an int, while getDimension keeps the
        // fraction.
        return context.getResources().getDimensionPixelOffset(resId);
    }

    /** Pixels to scaled pixels, as setTextSize takes them. */
    public static float px2sp(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dp2PxInt(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2Dp(Context context, float pxValue) {
        // No rounding here: 30 px at density 2 gives 15.0.
        return pxValue / context.getResources().getDisplayMetrics().density;
    }

    public static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the DisplayMetrics passed in, and each call does a fresh lookup.
        getDisplay(context).getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getMetrics(metrics);
        return metrics.heightPixels;
    }
}
