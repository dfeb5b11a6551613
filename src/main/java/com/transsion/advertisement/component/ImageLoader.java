package com.transsion.advertisement.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.LruCache;
import android.widget.ImageView;

import com.transsion.advertisement.executor.MainExecutor;
import com.transsion.advertisement.util.AdLog;
import com.transsion.task.ErrorListener;
import com.transsion.task.SuccessListener;
import com.transsion.task.Task;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Loads ad images off the main thread, scales them to the view, rounds their corners and keeps
 * recent ones in memory.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final LruCache<String, Bitmap> memoryCache;

    private ImageLoader(Context context) {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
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
            final String key = url + "@" + width + "x" + height + "r" + radius;
            Bitmap cached = memoryCache.get(key);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            Task.of(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    return decode();
                }
            }).executeOn(MainExecutor.create())
                    .addSuccessListener(new SuccessListener<Bitmap>() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (bitmap != null) {
                                memoryCache.put(key, bitmap);
                                view.setImageBitmap(bitmap);
                            }
                        }
                    })
                    .addErrorListener(new ErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            AdLog.logError("load image " + url + " failed", t);
                        }
                    })
                    .submit();
        }

        private Bitmap decode() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
            if (bitmap == null) {
                return null;
            }
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            if (radius <= 0) {
                return bitmap;
            }
            Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
            return rounded;
        }
    }
}
