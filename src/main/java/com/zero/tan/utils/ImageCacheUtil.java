/*
 * Downloads ad images through ByteRequest and reports completion to an ImageCacheCallback.
 * cacheImages loads a plain URL list with one shared listener and a counter, and signals success
 * only when every URL loaded and none failed. cacheImage loads a single TaNativeInfo.Image, marks
 * it cached, stores the drawable and sends an img_download event. cacheImageList runs cacheImage
 * over a list and calls onSuccess once each image has reported, whether it loaded or not.
 */
package com.zero.tan.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.request.ByteRequest;
import com.zero.ta.common.callback2.BitmapCallback;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.tan.data.impl.TanAthenaTracker;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 缓存图片，按urls缓存完毕后，调用callback方法
 */
public class ImageCacheUtil {

    public interface ImageCacheCallback {
        void onSuccess();

        void onError(AdError error);
    }

    public static void cacheImages(@NonNull List<String> urls, @NonNull final ImageCacheCallback callback) {
        // Only non-empty URLs are counted, since null or empty ones are never requested.
        int count = 0;
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                count++;
            }
        }
        // Counts down once per reply; with no non-empty URLs it starts at 0, no request is sent
        // and neither callback ever runs.
        final AtomicInteger remaining = new AtomicInteger(count);
        // Shared by all replies so that at most one onError reaches the caller, and a count
        // reaching 0 after a failure cannot report success.
        final AtomicBoolean hasFailedBefore = new AtomicBoolean(false);
        // One request object and listener serve every URL; the loop below only changes its URL
        // before each load.
        ByteRequest request = new ByteRequest().setShowByApk(true).setListener(new BitmapCallback() {
            @Override
            public void onDrawableLoaded(int code, Drawable d) {
                Loggers.tanLogger.debug("image cache success");

                int currentRemaining;
                currentRemaining = remaining.decrementAndGet();
                // Example: two URLs that both load take the counter from 2 to 1 to 0, and
                // onSuccess fires on the second reply; if the first had failed, the flag would
                // block it.
                if (currentRemaining == 0 && !hasFailedBefore.get()) {
                    callback.onSuccess();

                }
            }

            @Override
            protected void onError(AdError error) {
                // getAndSet returns the previous value, so only the first failure is forwarded
                // even when several images fail.
                boolean alreadyFailed = hasFailedBefore.getAndSet(true);
                remaining.decrementAndGet();
                Loggers.tanLogger.error("image cache fail,"+error.toString());

                if (!alreadyFailed) {
                    callback.onError(error);
                }

            }
        });

        for (String url : urls) {
            if(!TextUtils.isEmpty(url)){
                Loggers.tanLogger.debug("request url:"+url);
                request.setUrl(url).loadAd();
            }
        }
    }

    /**
     * isInstantCache is passed to setShowByApk. The callback may be null, in which case only the
     * image state and the tracking event are updated.
     */
    public static void cacheImage(boolean isInstantCache,String placementId,int mode,@NonNull final TaNativeInfo.Image image, final ImageCacheCallback callback) {

        final String url=image.getImgUrl();
        Loggers.tanLogger.debug("开始缓存图片，request url:"+url);
        new ByteRequest().setShowByApk(isInstantCache).setListener(new BitmapCallback() {
            @Override
            public void onDrawableLoaded(int code, Drawable d) {
                Loggers.tanLogger.debug("图片缓存成功，image cache success");
                // The image is marked cached even when no drawable came back; only a non-null
                // drawable replaces the stored one.
                image.setCache(true);
                if(d!=null){
                    image.setDrawable(d);
                }
                if (callback != null)
                    callback.onSuccess();
                reportImageDownload(placementId,mode,url,1,code);

            }

            @Override
            protected void onError(AdError error) {
                Loggers.tanLogger.error("图片缓存失败，url:"+image.getImgUrl()+", "+error.toString());
                if(callback!=null){
                    // The error is rewrapped with the same code and a message that names the URL.
                    AdError adError = new AdError(error.getErrorCode(),"cache image fail, url:"+image.getImgUrl()+", "+error.getErrorMessage());
                    callback.onError(adError);
                }
                reportImageDownload(placementId,mode,url,0,error.getErrorCode());
            }

        }).setUrl(url).loadAd();

    }

    public static void cacheImageList(String placementId,int mode,@NonNull List<TaNativeInfo.Image> list,@NonNull final ImageCacheCallback callback){

        // Counts every image, so each must report once; with an empty list no callback runs.
        final AtomicInteger remaining = new AtomicInteger(list.size());

        for(TaNativeInfo.Image item:list){
            cacheImage(item.isNeedPreCache(), placementId, mode, item, new ImageCacheCallback() {
                @Override
                public void onSuccess() {
                    if (remaining.decrementAndGet() == 0) {
                        callback.onSuccess();
                    }

                }

                @Override
                public void onError(AdError error) {
                    // A failed image still counts as done and ends in onSuccess, so the caller
                    // learns only that all attempts finished; per-image outcomes show in each
                    // Image's cache flag.
                    if (remaining.decrementAndGet() == 0) {
                        callback.onSuccess();
                    }

                }
            });
        }

    }


    /**
     * Sends img_download with result 1 and the success code, or result 0 and the error code; mode
     * is sent as ad_type.
     */
    private static void reportImageDownload(String placementId,int mode,String url,int ret,int reason){
        TanAthenaTracker.getInstance().track("img_download",new EventParams()
                .putString("sdk_v", "3.3.0.17")
                .putString("pid", placementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("rid", "")
                .putString("pkg", CoreManager.getContext().getPackageName())
                .putInt("ad_type", mode)
                .putString("url",url)
                .putInt("result", ret)
                .putInt("reason", reason)); // 下载结果

    }
}
