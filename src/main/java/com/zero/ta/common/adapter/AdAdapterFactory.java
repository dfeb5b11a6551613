/*
 * Factory for each ad format. Every create method takes a context and a placement id. Splash also
 * takes a container, width and height, and native takes a count. Two getters expose the data
 * interface and the tracking interface.
 */
package com.zero.ta.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.zero.ta.common.adapter.data.IAthenaInterface;
import com.zero.ta.common.adapter.data.IDataInterface;

public interface AdAdapterFactory {

    InterstitialAd createInterstitial(Context context, ViewGroup container, String placementId);
    
    SplashAd createSplash(Context context, ViewGroup container, String placementId, int width, int height);
    
    AdAdapter createReward(Context context, ViewGroup container, String placementId);
    
    NativeAd createNative(Context context, String placementId, int count);

    RewardAd createBanner(Context context, String placementId);

    IDataInterface getDataInterface();

    IAthenaInterface getAthenaInterface();
}
