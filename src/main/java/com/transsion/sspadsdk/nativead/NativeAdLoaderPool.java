/*
 * Builds one NativeAdLoader per configured loader from the pool config and finds the loader for a
 * scene id. A pool with a single loader shares it across all of the pool's scene ids; otherwise
 * each loader serves only the id it currently holds.
 */
package com.transsion.sspadsdk.nativead;

import android.content.Context;

import com.transsion.sspadsdk.ads.AdPoolLoader;
import com.transsion.sspadsdk.bean.ScenesAdPoolId;
import com.transsion.sspadsdk.bean.ScenesSlotId;
import com.transsion.sspadsdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoaderPool extends AdPoolLoader {

    private static final String TAG = "ssp_ad_" + NativeAdLoaderPool.class.getSimpleName();

    private List<NativeAdLoader> nativeLoaders;

    public NativeAdLoaderPool(Context context, ScenesAdPoolId scenesAdPool) {
        super(context, scenesAdPool);
        init(context);
    }

    /**
     * 初始化加载器池子
     */
    private void init(Context context) {
        nativeLoaders = new ArrayList<>();
        // Loader i gets the i-th scene id, so the list must have at least loaderNum entries.
        for (int i=0; i<poolConfig.getLoaderNum();i++) {
            ScenesSlotId slotId = poolConfig.getScenesSlotIds().get(i);
            NativeAdLoader loader = new NativeAdLoader(context,slotId.getScenesId());
            nativeLoaders.add(loader);
        }
    }


    /**
     * 通过广告id 获取对应的广告加载器
     * @param scenesId 广告位id
     * @return 广告加载器
     */
    public NativeAdLoader getLoaderById(int scenesId) {
        LogUtil.debug(TAG, "getSspNativeAdLoaderById scenesId = " + scenesId);

        // With loaderNum 1 and scene ids 101 and 102, both ids return the one loader even though
        // it was built for 101; an id not in the list returns null.
        if (poolConfig.getLoaderNum() == 1) {
            for (int i=0; i<scenesSlotIds.size();i++) {
                ScenesSlotId slotId = scenesSlotIds.get(i);
                if (scenesId == slotId.getScenesId()) {
                    return nativeLoaders.get(0);
                }
            }
        }else {
            for (int i=0; i<nativeLoaders.size();i++) {
                // Matching uses getAdId, which setAdId can change after construction, so a loader
                // is found by its latest id.
                if (scenesId == nativeLoaders.get(i).getAdId()) {
                    return nativeLoaders.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "SspNativeAdLoaderPool{" +
                "adPoolId=" + getAdPoolId() +
                ", slotId='" + getSlotId() +
                '}';
    }
}
