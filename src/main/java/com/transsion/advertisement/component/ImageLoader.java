/*
 * Hands out Request builders that load an image URL through the SDK's loader and, on success, set
 * a reshaped bitmap on the target view. The singleton holds no state. Each Request keeps its own
 * url, target size and corner radius, and shape applies them in order: scale first, then round.
 * Failures only log a warning and leave the view unchanged.
 */
package com.transsion.advertisement.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.transsion.advertisement.util.AdLog;
import com.zero.common.toolbox.AdImageLoadHelper;
import com.zero.common.toolbox.interfacez.ResponseListener;

/**
 * Loads ad images through the SDK's image loader (download off the main thread, memory cache),
 * then scales them to the view and rounds their corners.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public Request loadImage(String url) {
        return new Request(url);
    }

    public final class Request {
        private final String url;
        private int width;
        private int height;
        private int radius;

        Request(String url) {
            this.url = url;
        }

        /**
         * Both sides must be positive for scaling to happen; zero, the default, keeps the loaded
         * size.
         */
        public Request resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Request cornerRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public void into(final ImageView view) {
            AdImageLoadHelper.with().loadImage(url, new ResponseListener() {
                @Override
                public void onSuccess(Drawable drawable) {
                    // Runs when the loader delivers, so settings made on the Request before into()
                    // are the ones applied.
                    view.setImageBitmap(shape(((BitmapDrawable) drawable).getBitmap()));
                }

                @Override
                public void onFail() {
                    AdLog.logWarning("load image " + url + " failed");
                }
            });
        }

        private Bitmap shape(Bitmap bitmap) {
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            // Rounding is skipped for a radius of zero or less.
            if (radius <= 0) {
                return bitmap;
            }
            // ARGB_8888 keeps the area outside the rounded rect transparent. With resize(120, 80)
            // and cornerRadius(8), the result is 120 by 80 pixels with 8-pixel corners.
            Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLAMP never actually tiles, because the shader bitmap and the drawn rect are the
            // same size.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
            return rounded;
        }
    }
}
