/*
 * Reads a Drawable's width or height in pixels. For a BitmapDrawable it uses the bitmap's size,
 * and for any other Drawable it uses the intrinsic size. Negative sizes are clamped to 0. The
 * caller's default is returned only for a null drawable or a BitmapDrawable without a bitmap.
 */
package com.zero.ta.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 获取Drawable的宽高，非正数按0返回，无法获取时返回默认值
 */
public class DrawableSizes {
    public static int getDrawableWidth(Drawable drawable, int defaultValue) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                // A BitmapDrawable with no bitmap has nothing to measure, so the caller's fallback
                // is returned instead of 0.
                if (bd.getBitmap() == null) {
                    return defaultValue;
                }
                int width = bd.getBitmap().getWidth();
                Loggers.sdkLogger.log("BitmapDrawable width:=" + width);
                return width > 0 ? width : 0;
            }
            if (drawable instanceof Drawable) {
                // getIntrinsicWidth returns -1 for drawables with no natural size, such as a plain
                // color, so that case yields 0 here, not the default.
                int width = drawable.getIntrinsicWidth();
                Loggers.sdkLogger.log("Drawable width:=" + width);
                return width > 0 ? width : 0;
            }
        }
        return defaultValue;
    }

    public static int getDrawableHeight(Drawable drawable, int defaultValue) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // A missing bitmap skips the else branch and falls through to the default at the
                // end.
                if (bitmap != null) {
                    int height = bitmap.getHeight();
                    Loggers.sdkLogger.log("BitmapDrawable height:=" + height);
                    return height > 0 ? height : 0;
                }
            } else if (drawable instanceof Drawable) {
                int height = drawable.getIntrinsicHeight();
                Loggers.sdkLogger.log("Drawable height:=" + height);
                return height > 0 ? height : 0;
            }
        }
        return defaultValue;
    }

}
