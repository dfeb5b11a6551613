/*
 * Process-wide entry point for native ads: a lazily created singleton that passes load, show,
 * fetch and release requests to the shared logic in NativeAdLoaderBase.
 */
package com.transsion.sspadsdk.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.transsion.sspadsdk.ads.AdListener;
import com.transsion.sspadsdk.ads.NativeAdWrapper2;

import java.util.List;

public class NativeAdManager extends NativeAdLoaderBase {

    private static NativeAdManager instance;

    private NativeAdManager(Context context) {
        super(context);
    }

    /**
     * The first call fixes the instance with its application context; contexts passed on later
     * calls are ignored.
     */
    public static NativeAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 加载广告
     */
    public void loadAd(int adId,AdListener listener) {
        loadInternal(adId,listener);
    }

    /**
     * 展示广告
     */
    public boolean showAd(ViewGroup adContainer,int adId,AdListener listener) {
        // The return value reports readiness only; the view is added when the manager delivers the
        // loader to inflateAd's callback.
        boolean canInflate = isAdReady(adId);
        if (canInflate) {
            inflateAd(adContainer,adId,listener);
        }
        return canInflate;
    }

    /**
     * 获取广告信息
     * @param adId 加载器id
     * @param num  需要获取的条数
     */
    public List<NativeAdWrapper2> getAds(int adId,int num) {
        // Returns null when no loader matches adId or the loader has no TNativeAd yet; otherwise
        // returns the loader's own list, which the next call releases and refills.
        NativeAdLoader adLoader = getLoader(adId);
        if (adLoader != null) {
             return adLoader.loadAds(num);
        }
        return null;
    }


    /**
     * 不使用加载器时需要调用此方法释放所占用的资源
     */
    public void destroyAds(int adId) {
        // Releases every view and info this manager has rendered, not only those of adId, and
        // destroys that id's loader.
        super.handleEvent(adId);
    }

}
