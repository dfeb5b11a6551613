package com.zero.tan.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.zero.ta.common.adapter.AdAdapter;
import com.zero.ta.common.adapter.AdAdapterFactory;
import com.zero.ta.common.adapter.InterstitialAd;
import com.zero.ta.common.adapter.NativeAd;
import com.zero.ta.common.adapter.RewardAd;
import com.zero.ta.common.adapter.SplashAd;
import com.zero.ta.common.adapter.data.IAthenaInterface;
import com.zero.ta.common.adapter.data.IDataInterface;
import com.zero.tan.data.impl.AdDataInterface;
import com.zero.tan.data.impl.TanAthenaTracker;

public class BannerAdFactory implements AdAdapterFactory {

    private static BannerAdFactory instance;

    /**
     * 创建BannerAdFactory实例
     */
    public synchronized static AdAdapterFactory getInstance() {
        if (instance == null) {
            instance = new BannerAdFactory();
        }
        return instance;
    }

    @Override
    public InterstitialAd createInterstitial(Context context, ViewGroup adContainerView, String placementId) {
        return new BannerAdView2(context,adContainerView,placementId);
    }

    @Override
    public RewardAd createBanner(Context context, String placementId) {
        return new InterstitialAdLoader(context,placementId);
    }

    @Override
    public NativeAd createNative(Context context, String placementId, int adCount) {
        if(adCount<=1){
            return new NativeAdLoader(context,placementId,adCount);
        }else{
            return new NativeGroupLoader(context,placementId,adCount);
        }
    }

    @Override
    public AdAdapter createReward(Context context, ViewGroup adContainerView, String placementId) {
        return new SplashAdapter(context,adContainerView,placementId);
    }

    @Override
    public SplashAd createSplash(Context context, ViewGroup adContainerView, String placementId, int screenWidth, int screenHeight) {
        return new EntireAdView(context,adContainerView,placementId,screenWidth,screenHeight);
    }

    @Override
    public IDataInterface getDataInterface() {
        return AdDataInterface.getInstance();
    }

    @Override
    public IAthenaInterface getAthenaInterface() {
        return TanAthenaTracker.getInstance();
    }
}
