/*
 * Builds one InterstitialAd per configured loader at construction, giving each the scene id from
 * the matching ScenesSlotId and the pool's shared slot id.
 */
package com.transsion.sspadsdk.interstitial;

import android.content.Context;

import com.transsion.sspadsdk.ads.AdPoolLoader;
import com.transsion.sspadsdk.bean.ScenesAdPoolId;
import com.transsion.sspadsdk.bean.ScenesSlotId;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdLoaderPool extends AdPoolLoader {

    private ScenesAdPoolId scenesAdPool;
    private List<InterstitialAd> interstitialLoaders;

    public InterstitialAdLoaderPool(Context context, ScenesAdPoolId scenesAdPool) {
        super(context, scenesAdPool);
        this.scenesAdPool = scenesAdPool;
        init(context);
    }

    private void init(Context context) {
        interstitialLoaders = new ArrayList<>();
        // Loader i uses the i-th scenes slot entry, so loaderNum 2 with entries for scenes 11 and
        // 12 creates loaders for 11 and 12, both on the pool slot id; a shorter list makes this
        // loop throw.
        for (int i=0; i<scenesAdPool.getLoaderNum();i++) {
            ScenesSlotId slotId = scenesAdPool.getScenesSlotIds().get(i);
            InterstitialAd loader = new InterstitialAd(context,slotId.getScenesId(),scenesAdPool.getSlotId());
            interstitialLoaders.add(loader);
        }
    }

    @Override
    public String toString() {
        return "SspInterstitialAdLoaderPool{" +
                "adPoolId=" + getAdPoolId() +
                ", slotId='" + getSlotId() +
                '}';
    }
}
