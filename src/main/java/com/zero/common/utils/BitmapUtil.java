/*
 * recycle may be called repeatedly on one bitmap; later calls see it recycled and do nothing.
 */
package com.zero.common.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

    /**
     * Frees the bitmap's pixels unless it is null or already recycled.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
