/*
 * Reads the default display's real metrics through CoreManager's context and exposes width,
 * height, density, orientation and a dp-to-pixel conversion. Metrics are fetched fresh on each
 * call. The getters report -1 (orientation reports 0) instead of throwing when there is no context
 * or the metrics cannot be read.
 */
package com.transsion.core.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.transsion.core.CoreManager;

import java.lang.reflect.Method;

public class DisplayUtils {
    private static DisplayMetrics getDisplayMetrics(){
        if (CoreManager.getContext() == null) {
            return null;
        }

        WindowManager windowManager = (WindowManager)CoreManager.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        Class<?> clazz;
        try {
            // getRealMetrics is looked up and invoked reflectively. It fills in the full display
            // size without subtracting system decorations. Any failure in the lookup or the call
            // makes this method return null.
            clazz = Class.forName("android.view.Display");
            Method mtd = clazz.getMethod("getRealMetrics", DisplayMetrics.class);
            mtd.invoke(display, displayMetrics);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return displayMetrics;
    }

    public static int getScreenWidth() {
        if (CoreManager.getContext() == null) {
            return -1;
        }

        DisplayMetrics dm = getDisplayMetrics();
        if (dm == null) {
            return -1;
        }
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        if (CoreManager.getContext() == null) {
            return -1;
        }

        DisplayMetrics dm = getDisplayMetrics();
        if (dm == null) {
            return -1;
        }
        return dm.heightPixels;
    }

    public static int getOrientation() {
        if (CoreManager.getContext() == null || CoreManager.getContext().getResources() == null) {
            // 0 matches Configuration.ORIENTATION_UNDEFINED, so callers see an undefined
            // orientation when no context is available.
            return 0;
        }

        return CoreManager.getContext().getResources().getConfiguration().orientation;
    }

    public static int getDensityDpi() {
        DisplayMetrics dm = getDisplayMetrics();
        if (dm == null) {
            return -1;
        }
        return dm.densityDpi;
    }

    public static float getDensity() {
        DisplayMetrics dm = getDisplayMetrics();
        if (dm == null) {
            return -1;
        }
        return dm.density;
    }

    /**
     * 密度无关像素转像素
     */
    public static int dpToPx(float dp){
        // Adding 0.5 before truncation rounds half up: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        // When the density is unavailable it is -1, so 10dp gives -9.5, which truncates to -9.
        float density = getDensity();
        return (int) (dp * density + 0.5f);
    }
}
