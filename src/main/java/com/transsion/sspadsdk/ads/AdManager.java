/*
 * Process-wide entry point that maps integer ad ids to pooled loaders. The first getInstance
 * parses the configuration once: each pool entry becomes a native, interstitial, banner or splash
 * pool according to its ad type, and every scenes id listed under it is mapped to that pool's id
 * in adPoolIdMap. Public calls then resolve an ad id in two steps, from scenes id to pool id
 * through the map and from pool id to pool by a linear scan of the matching list, and delegate to
 * the loader that pool returns for the ad id. A missing mapping or pool turns every call into a
 * no-op or a false or null result.
 */
package com.transsion.sspadsdk.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.transsion.sspadsdk.banner.BannerAdLoader;
import com.transsion.sspadsdk.banner.BannerAdLoaderPool;
import com.transsion.sspadsdk.bean.ScenesAdPoolConfig;
import com.transsion.sspadsdk.bean.ScenesAdPoolId;
import com.transsion.sspadsdk.bean.ScenesSlotId;
import com.transsion.sspadsdk.interstitial.InterstitialAdLoaderPool;
import com.transsion.sspadsdk.nativead.NativeAdLoader;
import com.transsion.sspadsdk.nativead.NativeAdLoaderPool;
import com.transsion.sspadsdk.splash.SplashAdLoaderPool;
import com.transsion.sspadsdk.util.AdConfigUtil;
import com.transsion.sspadsdk.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {
    /**
     * Receives the native loader from takeNativeAd once it holds at least one ad; it is invoked
     * synchronously on the caller's thread.
     */
    public interface NativeAdLoadCallback{
        void onAdLoaded(NativeAdLoader adLoader);
    }
    /**
     * Log tag used by every message from this class.
     */
    private static final String TAG = "h";
    private Context context;
    private static AdManager instance;
    /**
     * Scenes id, which is the ad id callers pass, mapped to pool id; it is static and so shared by
     * the whole process.
     */
    private static Map<Integer, Integer> adPoolIdMap = new HashMap<>();
    /**
     * Double-checked lazy singleton: only the first caller's context is used, and later calls
     * return the existing instance whatever context they pass.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    private AdManager(Context context) {
        this.context = context.getApplicationContext();
        // Parsing happens here, so it runs once, when the singleton is created.
        parseConfig();
    }

    /**
     * Pools are grouped by ad type so that each lookup scans only pools of the right kind.
     */
    private static List<NativeAdLoaderPool> nativeAdLoaderPools = new ArrayList<>();
    private static List<BannerAdLoaderPool> bannerAdLoaderPools = new ArrayList<>();
    private static List<InterstitialAdLoaderPool> interstitialAdLoaderPools = new ArrayList<>();
    private static List<SplashAdLoaderPool> splashAdLoaderPools = new ArrayList<>();
    private static List<AdPoolLoader> adPoolList = new ArrayList<>();

    //初始化所有AdPoolLoaders
    private void parseConfig() {
        // A null config leaves the map and lists empty, so every later lookup fails and returns
        // null or false.
        ScenesAdPoolConfig config = AdConfigUtil.getScenesAdPoolConfig(context);
        if (config == null) {
            Log.e(TAG, "warning,ScenesSlotIdConfig is empty!");
            return;
        }
        List<ScenesAdPoolId> scenesAdPoolIds = config.getScenesAdPoolIds();
        if (scenesAdPoolIds != null && scenesAdPoolIds.size() > 0) {
            for (int i = 0; i < scenesAdPoolIds.size(); i++) {
                ScenesAdPoolId adPoolIdConfig = scenesAdPoolIds.get(i);
                // Ad types 1 to 4 select native, interstitial, banner and splash pools. Any other
                // value creates no pool, but its scenes ids are still mapped below, so lookups for
                // them find a pool id and then no matching pool.
                switch (adPoolIdConfig.getAdType()) {
                    case 1:
                        NativeAdLoaderPool nativeAdLoaderPool = new NativeAdLoaderPool(context, adPoolIdConfig);
                        nativeAdLoaderPools.add(nativeAdLoaderPool);
                        break;
                    case 2:
                        InterstitialAdLoaderPool interstitialAdLoaderPool = new InterstitialAdLoaderPool(context, adPoolIdConfig);
                        interstitialAdLoaderPools.add(interstitialAdLoaderPool);
                        break;
                    case 3:
                        BannerAdLoaderPool bannerAdLoaderPool = new BannerAdLoaderPool(context, adPoolIdConfig);
                        bannerAdLoaderPools.add(bannerAdLoaderPool);
                        break;

                    case 4:
                        SplashAdLoaderPool splashAdLoaderPool = new SplashAdLoaderPool(context, adPoolIdConfig);
                        splashAdLoaderPools.add(splashAdLoaderPool);
                        break;

                }
                // Mapping runs for every entry, whichever pool type the switch created.
                List<ScenesSlotId> scenesSlotIdList = adPoolIdConfig.getScenesSlotIds();
                if (scenesSlotIdList != null && scenesSlotIdList.size() > 0) {
                    for (int j = 0; j < scenesSlotIdList.size(); j++) {
                        ScenesSlotId scenesSlotId = scenesSlotIdList.get(j);
                        // put overwrites, so a scenes id listed under two pools ends up bound to
                        // the later pool in config order.
                        adPoolIdMap.put(scenesSlotId.getScenesId(), adPoolIdConfig.getAdPoolId());
                    }
                }
            }
        }
        LogUtil.debug(TAG, "config = " + config);
        LogUtil.debug(TAG, "adPoolIdMap = " + adPoolIdMap);
        LogUtil.debug(TAG, "nativeAdLoaderPools = " + nativeAdLoaderPools);
        LogUtil.debug(TAG, "interstitialAdLoaderPools = " + interstitialAdLoaderPools);
        LogUtil.debug(TAG, "bannerAdLoaderPools = " + bannerAdLoaderPools);
    }


    /**
     * 根据adId,找到对应的AdLoder
     *
     * @param adId
     * @return
     */
    public NativeAdLoader getNativeAdLoaderById(int adId) {
        // Checked first because unboxing get() for an absent key into int would throw a
        // NullPointerException.
        if (!adPoolIdMap.containsKey(adId)) {
            LogUtil.debug(TAG, "getNativeAdLoaderById adId = " + adId + " adPool not exist!");
            return null;
        }
        int adPoolId = adPoolIdMap.get(adId);
        // Example: with 101 mapped to pool 7, ad id 101 returns the loader that native pool 7
        // gives for 101; if pool 7 is a banner pool, this scan finds nothing and the method
        // returns null.
        for (int i = 0; i < nativeAdLoaderPools.size(); i++) {
            NativeAdLoaderPool adLoaderPool = nativeAdLoaderPools.get(i);
            LogUtil.debug(TAG, "getNativeAdLoaderById adPoolId = " + adPoolId + " ;adLoaderPool = " + adLoaderPool);
            if (adLoaderPool.getAdPoolId() == adPoolId) {
                return adLoaderPool.getLoaderById(adId);
            }
        }

        return null;
    }
    /**
     * Same two-step lookup as the native version, over banner pools; it is private, so banner
     * loaders are used only through the methods below.
     */
    private BannerAdLoader getBannerAdLoaderById(int adId) {
        if (!adPoolIdMap.containsKey(adId)) {
            LogUtil.debug(TAG, "getBannerAdLoaderById adId = " + adId + " adPool not exist!");
            return null;
        }
        int adPoolId = adPoolIdMap.get(adId);
        for (int i = 0; i < bannerAdLoaderPools.size(); i++) {
            BannerAdLoaderPool adLoaderPool = bannerAdLoaderPools.get(i);
            if (adLoaderPool.getAdPoolId() == adPoolId) {
                LogUtil.debug(TAG, "getBannerAdLoaderById adPoolId = " + adPoolId + " ;adLoaderPool = " + adLoaderPool);
                return adLoaderPool.getLoaderById(adId);
            }
        }
        return null;
    }
    /**
     * An unknown ad id is ignored silently, and the listener is then never called.
     */
    public void loadNativeAd(int adId, AdListener adListener) {
        NativeAdLoader adLoader = getNativeAdLoaderById(adId);
        LogUtil.error(TAG, "loadNativeAd adId = " + adId + " adLoader = " + adLoader);
        if (adLoader != null) {
            adLoader.loadAd(adId, adListener);
        }
    }

    public void loadBannerAd(int adId, AdListener adListener) {
        BannerAdLoader adLoader = getBannerAdLoaderById(adId);
        LogUtil.debug(TAG, "loadBannerAd adId = " + adId + " adLoader = " + adLoader);
        if (adLoader != null) {
            adLoader.loadAd(adId, adListener);
        }
    }

    public boolean canShowNativeAd(int adId) {
        NativeAdLoader adLoader = getNativeAdLoaderById(adId);
        if (adLoader == null) {
            return false;
        }
        // Returns false when the ad id does not resolve, without starting a load.
        return adLoader.canShow();
    }

    public boolean canShowBannerAd(int adId) {
        BannerAdLoader adLoader = getBannerAdLoaderById(adId);
        if (adLoader == null) {
            return false;
        }
        // Unlike the native check, the banner loader's canShow takes the ad id.
        return adLoader.canShow(adId);
    }
    /**
     * The listener parameter is a full AdListener handed to the banner loader, despite its name.
     */
    public void showBannerAd(ViewGroup container, int adId, AdListener interactionListener) {
        BannerAdLoader adLoader = getBannerAdLoaderById(adId);
        if (adLoader == null) {
            return;
        }
        adLoader.showAd(container, adId, interactionListener);
    }

    /**
     * Returns true only when the loader holds at least one wrapped ad and a callback is given; the
     * callback runs before the method returns.
     */
    public boolean takeNativeAd(NativeAdLoadCallback callback, int adId) {
        NativeAdLoader adLoader = getNativeAdLoaderById(adId);
        if (adLoader == null) {
            LogUtil.info(TAG, " ;adId = " + adId + " ;adLoader = " + adLoader);
            return false;
        }
        List<NativeAdWrapper2> infoList = adLoader.getAdInfos();
        LogUtil.info(TAG, "adLoader.canShowNativeAdInfo()= " + infoList);
        if (infoList != null && infoList.size() > 0 && callback != null) {
            // Records on the loader which ad id this take is for before handing it out.
            adLoader.setAdId(adId);
            callback.onAdLoaded(adLoader);
            return true;
        } else {
            return false;
        }
    }

    public void setNativeAdListener(int adId, AdListener adListener) {
        NativeAdLoader adLoader = getNativeAdLoaderById(adId);
        if (adLoader == null) {
            LogUtil.info(TAG, "adId = " + adId + " ;setNativeAdISspAdListener adLoader == null ");
            return;
        }
        // The listener is set on the resolved loader and is not stored by the manager.
        adLoader.setLoadListener(adListener);
    }

    public void destroyNativeAdLoader(int adId) {
        NativeAdLoader adLoader = getNativeAdLoaderById(adId);
        if (adLoader == null) {
            LogUtil.info(TAG, "destroyNativeAdLoader adLoader == null " + " ;adId = " + adId);
            return;
        }
        // adPoolIdMap and the pool lists are left untouched, so the same ad id still maps to its
        // pool afterwards.
        adLoader.releaseAd();
    }
    public void destroyBannerAdLoader(int adId) {
        BannerAdLoader adLoader = getBannerAdLoaderById(adId);
        if (adLoader != null) {
            adLoader.releaseAd();
        }
        // Logs even when no loader was found, unlike the native version, which returns early.
        LogUtil.info(TAG, "destroyBannerAdLoader adLoader = " + adLoader + " ;adId = " + adId);
    }
}
