/*
 * Downloads a native ad's images before display and reports each download as an "img_download"
 * event. preloadImages starts one download per image and counts them down with a shared
 * AtomicInteger; the download that brings it to zero calls the caller's onSuccess, so the caller's
 * onError is never called from this path. downloadImage marks an image cached and keeps its
 * drawable on success, and reportImageResult adds url, result and reason to the common event
 * params.
 */
package com.zero.adx.data.preload;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.transsion.athena.config.EventParams;
import com.zero.adx.report.AdEventReporter;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.callback2.BitmapCallback;
import com.zero.ta.common.util.Loggers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImagePreloader {
    public interface PreloadCallback {
        void onSuccess();

        void onError(AdError adError);
    }

    // Completes the callback once every image has finished, whether it loaded or failed.
    public static void preloadImages(String planId, String adslot, @NonNull List<TaNativeInfo.Image> images, @NonNull PreloadCallback callback, int format) {
        // One count per image, and the caller's callback fires when it reaches zero. With an empty
        // list the callback is called at once.
        if (images.isEmpty()) {
            callback.onSuccess();
            return;
        }
        // Example with three images where one fails: the count goes 3, 2, 1, 0 in whatever order
        // they finish, and only the last one calls onSuccess; decrementAndGet keeps this exact if
        // callbacks arrive on different threads.
        AtomicInteger counter = new AtomicInteger(images.size());
        for (TaNativeInfo.Image image : images) {
            // The image's isNeedPreCache flag is passed through as the request's setShowByApk
            // value.
            downloadImage(image.isNeedPreCache(), planId, adslot, image, new PreloadCallback() {
                @Override
                public void onSuccess() {
                    if (counter.decrementAndGet() == 0) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(AdError adError) {
                    if (counter.decrementAndGet() == 0) {
                        callback.onSuccess();
                    }
                }
            }, format);
        }
    }

    private static void downloadImage(boolean apk, String planId, String adslot, @NonNull TaNativeInfo.Image image, PreloadCallback callback, int format) {
        String url = image.getImgUrl();
        Loggers.adxLogger.debug("download image url:" + url);
        new ByteRequest().setShowByApk(apk).setListener(new BitmapCallback() {
            @Override
            public void onDrawableLoaded(int parseTime, Drawable drawable) {
                Loggers.adxLogger.debug("image download success");
                // The image is marked cached even when the drawable is null; only a non-null
                // drawable replaces the stored one.
                image.setCache(true);
                if (drawable != null) {
                    image.setDrawable(drawable);
                }
                // Success reports result 1 with reason 0; failure reports result 0 with the
                // request's error code.
                reportImageResult(adslot, planId, url, 1, 0);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void onError(AdError error) {
                Loggers.adxLogger.error("image load fail, url: " + url + ",error code: " + error.getErrorCode() + ",error message: " + error.toString());
                int errorCode = error.getErrorCode();
                reportImageResult(adslot, planId, url, 0, errorCode);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }).setUrl(url).loadAd();
    }

    private static void reportImageResult(String adslot, String planId, String url, int result, int reason) {
        EventParams map = AdEventReporter.buildCommonParams(adslot, planId, 3);
        map.putString("url", url);
        map.putInt("result", result);
        map.putInt("reason", reason);
        AdEventReporter.reportEvent("img_download", map);
    }
}
