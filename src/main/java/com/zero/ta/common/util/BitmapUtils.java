/*
 * Single static helper that shrinks a bitmap by a divisor.
 */
package com.zero.ta.common.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Shrinks the bitmap by the given factor (width / factor, height / factor). A factor of at most
     * 1, or no bitmap, returns the bitmap unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float factor) {
        if (bitmap == null || factor <= 1f) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel. Example: 1080x720 at factor 2.5 gives
        // 432x288, while 3x1 at factor 4 gives 1x1 instead of 1x0.
        int width = Math.max(1, Math.round(bitmap.getWidth() / factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() / factor));
        // The source bitmap is not recycled here.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
