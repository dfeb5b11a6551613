/*
 * Lazily creates one shared factory that hands the common ad layer its adx ad adapters plus the
 * data and tracking singletons. The interstitial and banner methods return the banner-view and
 * interstitial classes, and native requests get a NativeAdLoader. The splash and reward methods
 * return null, so callers must handle a null adapter for those formats.
 */
package com.zero.adx.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.zero.adx.data.AdDataProvider;
import com.zero.adx.data.AthenaTracker;
import com.zero.ta.common.adapter.AdAdapter;
import com.zero.ta.common.adapter.AdAdapterFactory;
import com.zero.ta.common.adapter.InterstitialAd;
import com.zero.ta.common.adapter.NativeAd;
import com.zero.ta.common.adapter.RewardAd;
import com.zero.ta.common.adapter.SplashAd;
import com.zero.ta.common.adapter.data.IAthenaInterface;
import com.zero.ta.common.adapter.data.IDataInterface;

public class AdxAdapterFactory implements AdAdapterFactory {
    private static AdxAdapterFactory instance;

    /**
     * Synchronized so that two threads making the first call at once cannot each create an
     * instance; every later call returns the same object.
     */
    public static synchronized AdAdapterFactory getInstance() {
        if (instance == null) {
            instance = new AdxAdapterFactory();

        }
        return instance;
    }

    @Override
    public SplashAd createSplash(Context context, ViewGroup viewGroup, String s, int i, int i1) {
        return null;
    }

    /**
     * Returns an AdxBannerView, which implements InterstitialAd and is built with the caller's
     * container. By contrast, createBanner below returns an AdxInterstitialAd, which implements
     * RewardAd.
     */
    @Override
    public InterstitialAd createInterstitial(Context context, ViewGroup viewGroup, String s) {
        return new AdxBannerView(context, viewGroup, s);
    }

    @Override
    public RewardAd createBanner(Context context, String s) {
        return new AdxInterstitialAd(context, s);
    }

    @Override
    public AdAdapter createReward(Context context, ViewGroup viewGroup, String s) {
        return null;
    }

    @Override
    public NativeAd createNative(Context context, String s, int i) {
        return new NativeAdLoader(context, s, i);
    }

    @Override
    public IDataInterface getDataInterface() {
        return AdDataProvider.getInstance();
    }

    @Override
    public IAthenaInterface getAthenaInterface() {
        return AthenaTracker.getInstance();
    }
}
