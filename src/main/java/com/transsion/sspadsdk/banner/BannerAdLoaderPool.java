/*
 * Holds the banner loaders of one pool. The constructor makes poolConfig.getLoaderNum loaders, one
 * for each leading scene, and getLoaderById maps a scene id to the loader that serves it.
 */
package com.transsion.sspadsdk.banner;

import android.content.Context;

import com.transsion.sspadsdk.ads.AdPoolLoader;
import com.transsion.sspadsdk.bean.ScenesAdPoolId;
import com.transsion.sspadsdk.bean.ScenesSlotId;

import java.util.ArrayList;
import java.util.List;

/**
 * One BannerAdLoader for each of the first loaderNum scene slot ids, on the pool's slot.
 */
public class BannerAdLoaderPool extends AdPoolLoader {

    private List<BannerAdLoader> bannerLoaders = new ArrayList<>();

    public BannerAdLoaderPool(Context context, ScenesAdPoolId scenesAdPool) {
        super(context, scenesAdPool);
        // Needs at least loaderNum scene entries, since get(i) throws on a shorter list.
        for (int i = 0; i < poolConfig.getLoaderNum(); i++) {
            ScenesSlotId slotId = poolConfig.getScenesSlotIds().get(i);
            // Every loader requests the pool's slot id, not the scene's own.
            bannerLoaders.add(new BannerAdLoader(context, slotId.getScenesId(), poolConfig.getSlotId()));
        }
    }

    /**
     * As NativeAdLoaderPool: one loader serves every scene of the pool, else the loader whose
     * current adId matches.
     */
    public BannerAdLoader getLoaderById(int scenesId) {
        // Example: with one loader and scenes 101 and 102, both ids give loader 0; an id not in
        // scenesSlotIds gives null.
        if (poolConfig.getLoaderNum() == 1) {
            for (ScenesSlotId slotId : scenesSlotIds) {
                if (scenesId == slotId.getScenesId()) {
                    return bannerLoaders.get(0);
                }
            }
        } else {
            // Matches each loader's current adId, which loadAd overwrites, so the mapping follows
            // the last load.
            for (BannerAdLoader loader : bannerLoaders) {
                if (scenesId == loader.getAdId()) {
                    return loader;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "SspBannerAdLoaderPool{" +
                "adPoolId=" + getAdPoolId() +
                ", slotId='" + getSlotId() +
                '}';
    }
}
