/*
 * Loads and caches native ads for one ad id through a lazily created TNativeAd, and hands them out
 * wrapped in NativeAdWrapper2. loadNativeAd drives the loaded and loading flags and the listener,
 * startLoad sets the request body, and the preload itself is posted to the main thread. canShow
 * and loadAds pull ad infos from the TNativeAd, skip any whose packages are already installed, and
 * keep them in adInfos. NativeAdLoaderBase reads adInfos when rendering, and releaseAd frees it
 * once the first wrapper is marked reported.
 */
package com.transsion.sspadsdk.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.transsion.sspadsdk.ads.AdInteractionListener;
import com.transsion.sspadsdk.ads.AdListener;
import com.transsion.sspadsdk.ads.AdLoader;
import com.transsion.sspadsdk.ads.NativeAdWrapper2;
import com.transsion.sspadsdk.athena.AdEventReporter;
import com.transsion.sspadsdk.util.AdConfigUtil;
import com.transsion.sspadsdk.util.PackageUtil;
import com.transsion.sspadsdk.util.LogUtil;
import com.zero.common.bean.TAdNativeInfo;
import com.zero.mediation.ad.TNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader extends AdLoader {

    private static final String TAG = "b";

    private TNativeAd nativeAd;

    private List<NativeAdWrapper2> adInfos = new ArrayList<>();
    private Handler handler;

    /**
     * The base constructor's context is replaced by the application context, and the slot id is
     * looked up from adId here.
     */
    public NativeAdLoader(Context context, int adId) {
        super(context, adId);
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context.getApplicationContext();
        this.adId = adId;
        this.slotId = AdConfigUtil.getSlotId(adId);
    }

    @Override
    protected void startLoad() {
        // Expects nativeAd to exist; loadNativeAd creates it before calling this.
        nativeAd.setRequestBody(buildRequestBody(this));
    }

    @Override
    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loaded = loadSuccess;
    }

    /**
     * Previous wrappers are released before new ones are fetched, so wrappers from an earlier call
     * must not be used afterwards. The result is this loader's own list and may hold fewer than
     * count items: count 3 with one valid info yields one wrapper. loaded is cleared afterwards.
     */
    public List<NativeAdWrapper2> loadAds(int count) {
        if (nativeAd == null) {
            return null;
        }
        for (int i = 0; i < adInfos.size(); i++) {
            NativeAdWrapper2 adInfo = adInfos.get(i);
            adInfo.release();
        }
        adInfos.clear();

        for (int i = 0; i < count; i++) {
            TAdNativeInfo nativeInfo = getValidNativeInfo();
            if (nativeInfo != null) {
                adInfos.add(new NativeAdWrapper2(nativeInfo));
            }
        }
        this.loaded = false;
        return adInfos;
    }

    public boolean canShow() {

        // A loader that has not loaded, or whose ad has been taken for rendering, never reports
        // ready.
        if (!loaded)
            return false;

        if (nativeAd == null) {
            loaded = false;
            return false;
        }

        // The cached first wrapper is reused only if it is unexpired, not yet reported, and its
        // packages are still not installed. An installed package drops the cache, and an expired
        // or reported wrapper falls through to a fresh fetch.
        if (adInfos.size()>0 && !adInfos.get(0).getNativeInfo().isExpired() && !adInfos.get(0).isReported()) {
            boolean installed = PackageUtil.isInstalled(context,adInfos.get(0).getNativeInfo().getPkgs());
            if (!installed) {
                return true;
            }else {
                adInfos.clear();
            }
        }
        // 可以展示的广告为空，或者中途被安装，获取缓存广告
        TAdNativeInfo info = getValidNativeInfo();
        LogUtil.debug(TAG, "canShowNativeAdInfo info = " + info);
        // A fresh info replaces the whole cache with a single wrapper; if none is available the
        // loader is marked not loaded.
        if (info != null) {
            adInfos.clear();
            adInfos.add(new NativeAdWrapper2(info));
            return true;
        }else {
            loaded = false;
        }
        return false;
    }

    private TAdNativeInfo getValidNativeInfo() {

        if (nativeAd == null) {
            return null;
        }
        TAdNativeInfo adNativeInfo = nativeAd.getTAdNativeInfo();

        if (adNativeInfo==null) {
            return null;
        }

        // When the ad's packages are already installed, the info is skipped and the next one is
        // requested recursively, until getTAdNativeInfo returns null or an info whose packages are
        // not installed.
        String pkgs = adNativeInfo.getPkgs();
        boolean install = PackageUtil.isInstalled(context, pkgs);
        LogUtil.debug(TAG, "getValidTAdNativeInfo install = " + install + " ;pkgName = " + pkgs);

        if (!install) {
            return adNativeInfo;
        } else {
            return getValidNativeInfo();
        }

    }


    public List<NativeAdWrapper2> getAdInfos() {
        return adInfos;
    }


    /**
     * 加载原生广告
     */
    void loadNativeAd(AdListener listener) {


        LogUtil.debug(TAG, "loadNativeAd adId = " + adId + " ;loadSuccess =  " + loaded + " ;isLoading = " + loading + " IAdkListener = " + listener);
        // This report is sent on every call, even when the ad is already loaded or loading; adId
        // 1001 gives action "1001_request_nativeAd".
        AdEventReporter.reportNativeLoad(context, adId, adId + "_request_nativeAd");

        //广告已经被加载
        if (loaded) {
            if (listener != null) {
                this.adListener = listener;
                listener.onAllianceLoad(adId);
            }
            return;
        }

        //广告在加载中
        if (loading) {
            if (listener != null) {
                this.adListener = listener;
            }
            return;
        }


        // A null listener falls back to DEFAULT_LISTENER so later callbacks always have a target.
        if (listener != null) {
            this.adListener = listener;
        } else {
            this.adListener = DEFAULT_LISTENER;
        }

        loaded = false;
        loading = true;

        // The slot id is recomputed only when the TNativeAd is first built; after setAdId changes
        // adId, an existing TNativeAd keeps its original slot.
        if (nativeAd == null) {
            slotId = AdConfigUtil.getSlotId(adId);
            nativeAd = new TNativeAd(context, slotId);
        }

        // The request body is set before preLoadAd is posted, so the preload always runs with it
        // in place.
        startLoad();

        // Posting to the main looper queues preLoadAd, so it runs after this method returns even
        // when called on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (nativeAd != null)
                    nativeAd.preLoadAd();
            }
        });

        AdEventReporter.reportNativeLoad(context, adId, adId + "_requestAd_no_cache");
    }

    /**
     * adId is updated before loading, so a shared loader reports events and looks up its slot with
     * the caller's id.
     */
    public void loadAd(int adId,AdListener adListener) {
        setAdId(adId);
        loadNativeAd(adListener);
    }

    public void setLoadListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdListener getLoadListener() {
        return this.adListener;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
    }


    /**
     * Ad resources are freed only when the loader is not loaded and its first wrapper has been
     * reported, which renderAd marks; otherwise adInfos is kept. The listener reset happens in
     * every case.
     */
    public void releaseAd() {


        if (!loaded) {
            if (adInfos.size()>0 && adInfos.get(0).isReported()){
                LogUtil.debug(TAG, "destroyAdInfo");
                adInfos.get(0).release();
                adInfos.clear();
                loaded = false;
                loading = false;
            }
        }

        resetAdListener();
    }

    @Override
    public String toString() {
        return slotId + "_" + super.toString();
    }
}
