/*
 * Loads ad images by URL into Drawables and keeps decoded bitmaps in a process-wide LRU cache of
 * weak references, keyed by the MD5 of the URL. loadImage serves a live cached bitmap directly or
 * else starts a DownloadRequest. Both paths, and the empty-URL case, end in dispatchResult, which
 * wraps the bitmap with the core context's resources. dispatchResult then posts the cache write
 * and the listener callback through SystemUtil.runOnMainThread. The instance is a lazily created
 * singleton reached through with().
 */
package com.zero.common.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;

import com.transsion.core.CoreManager;
import com.transsion.http.util.Md5Utils;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.toolbox.interfacez.ResponseListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.net.callback.ServerCallback;
import com.zero.mediation.net.request.DownloadRequest;
import com.zero.mediation.util.SystemUtil;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class AdImageLoadHelper {

    private static AdImageLoadHelper loader;

    private static final String TAG = "AdImageLoadHelper";

    private static final int MB = 1024 * 1024;

    /**
     * Static, so every caller shares one cache, but it is created in the private constructor and
     * exists only after with() has run once. Values are weak, so an entry can outlive its bitmap
     * and must be checked on read.
     */
    private static LruCache<String, WeakReference<Bitmap>> cache;
    private ReferenceQueue<Bitmap> queue;


    public static AdImageLoadHelper with() {
        if (loader == null) {
            synchronized (AdImageLoadHelper.class) {
                if (loader == null) {
                    loader = new AdImageLoadHelper();
                }
            }
        }
        return loader;
    }

    private AdImageLoadHelper() {
        // Capacity in bytes is one eighth of the heap limit, clamped to 20 MB to 200 MB: a 512 MB
        // heap gives 64 MB, a 128 MB heap gives 16 MB raised to 20 MB, and a 2 GB heap gives 256
        // MB cut to 200 MB.
        int maxMemory = (int) ((Runtime.getRuntime().maxMemory()) / 8);
        int maxSize = Math.max(20 * MB, maxMemory);
        maxSize = Math.min(200 * MB, maxSize);
        cache = new LruCache<String, WeakReference<Bitmap>>(maxSize) {
            @Override
            protected int sizeOf(String key, WeakReference<Bitmap> value) {
                // An entry is weighed by its bitmap's byte count as it was put, which stays the
                // same after the bitmap is collected.
                return ((WeighedReference) value).byteCount;
            }
        };
        queue = new ReferenceQueue<>();
    }

    public void loadImage(@NonNull final String url, final ResponseListener listener) {
        // An empty URL goes straight to dispatchResult with an empty key and no bitmap, so the
        // listener gets onFail and nothing is cached.
        if (TextUtils.isEmpty(url)) {
            dispatchResult("", null, listener);
            return;
        }
        String key = Md5Utils.md5(url);
        final WeakReference<Bitmap> resource = cache.get(key);
        Bitmap bitmap = null;
        if (resource != null) {
            bitmap =  resource.get();
        }
        // A hit needs the entry, a still-reachable bitmap and that bitmap not recycled. A
        // collected or recycled bitmap falls through to a fresh download whose result replaces the
        // entry. The hit passes a null key, so dispatchResult does not store it again.
        if (resource != null && bitmap!= null && !bitmap.isRecycled()) {
            dispatchResult(null, resource.get(), listener);
        } else {
            downloadBitmap(key, url, listener);
        }
    }

    private void downloadBitmap(final String key, final String url, final ResponseListener listener) {
        new DownloadRequest().setCallback(new ServerCallback() {
            @Override
            protected void onRequestError(TAdErrorCode tAdErrorCode) {
                AdLogUtil.Log().e(TAG, "download fail code:" + tAdErrorCode.toString());
                dispatchResult(key, null, listener);
            }

            @Override
            public void onServerRequestSuccess(int p1, byte[] result) {
                try {
                    // decodeByteArray returns null for bytes it cannot decode, which
                    // dispatchResult reports as onFail; anything thrown here, out-of-memory
                    // included, is caught and reported the same way.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                    dispatchResult(key, bitmap, listener);
                } catch (Throwable t) {
                    dispatchResult(key, null, listener);
                }
            }

        }).setUrl(url).execute();

    }

    private void dispatchResult(final String key, final Bitmap bitmap, final ResponseListener listener) {
        // The Drawable is built on the calling thread before posting; only the cache write and the
        // callback go through the posted runnable.
        final Drawable drawable = transform(bitmap);
        SystemUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The cache is only written inside this posted runnable. A null bitmap or an empty
                // key skips the write, and a null listener still lets the bitmap be cached.
                if (bitmap != null && !TextUtils.isEmpty(key)) {
                    cache.put(key, new WeighedReference(bitmap, queue));
                }
                if (listener != null) {
                    if (drawable == null) {
                        listener.onFail();
                    } else {
                        listener.onSuccess(drawable);
                    }
                }
            }
        });
    }

    private Drawable transform(@NonNull Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            return new BitmapDrawable(CoreManager.getContext().getResources(), bitmap);
        } catch (Exception e) {
            AdLogUtil.Log().e(TAG, "transform bitmap to drawable exception");
        } catch (Throwable t) {

        }
        return null;
    }

    /** A weak bitmap reference that keeps the byte count its cache entry is weighed by. */
    private static final class WeighedReference extends WeakReference<Bitmap> {
        final int byteCount;

        WeighedReference(Bitmap bitmap, ReferenceQueue<Bitmap> queue) {
            super(bitmap, queue);
            byteCount = bitmap.getByteCount();
        }
    }
}
