/*
 * Turns raw response bytes into a Drawable and hands it to onDrawableLoaded on the thread chosen
 * by BaseCallback. A cache hit skips decoding and reports a null drawable. Otherwise the bytes are
 * decoded with BitmapFactory and wrapped using the resources of CoreManager's context. A decode
 * that yields no bitmap is routed to the failure path instead of onDrawableLoaded.
 */
package com.zero.ta.common.callback2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.transsion.core.CoreManager;
import com.zero.ta.common.util.Loggers;

/**
 * @ClassName: BitmapCallback
 */

public abstract class BitmapCallback extends BaseCallback {

    protected BitmapCallback() {
        super();
    }

    protected BitmapCallback(boolean isSync) {
        super(isSync);
    }

    /**
     * 网络请求结果的回调，isCache 为 true 时回调的 Drawable 为 null
     */
    public void onBytesReceived(boolean isCache, final int statusCode, byte[] bytes) {
        // For cache hits the bytes are never read, so they may be null here.
        if (isCache) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDrawableLoaded(statusCode, null);
                    }
                });
            } else {
                onDrawableLoaded(statusCode, null);
            }
        } else {
            Drawable dr = null;
            try {
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    Loggers.sdkLogger.warn("bitmap is null");
                    // Status 10000 goes through onServerRequestFailure and deliverError, so
                    // undecodable data reaches onError rather than onDrawableLoaded.
                    onServerRequestFailure(10000, bytes, null);
                    return;
                }
                Resources res = CoreManager.getContext().getResources();
                dr = new BitmapDrawable(res, bitmap);
            } catch (Exception e) {
                // Any exception while decoding or wrapping, such as null bytes, leaves dr null and
                // still reports success with a null drawable.
                e.printStackTrace();
            }

            if (handler != null) {
                // Copied into a final local so the posted Runnable can capture it.
                final Drawable drawable = dr;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDrawableLoaded(statusCode, drawable);
                    }
                });
            } else {
                onDrawableLoaded(statusCode, dr);
            }
        }
    }


    /**
     * 网络结果返回（成功）
     *
     * @param statusCode statusCode
     * @param drawable   解析返回的结果
     */
    public abstract void onDrawableLoaded(int statusCode, Drawable drawable);
}
