/*
 * Reads and clears the cached splash bean for a placement through the data interface of the
 * constructor's source type. The cast to T is unchecked, so it is not verified at runtime inside
 * this class.
 */
package com.zero.ta.ad.splash;

import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.common.adapter.data.IAdBean;

public class SplashCache<T extends IAdBean> {
    private int adType;

    public SplashCache(int adType) {
        this.adType = adType;
    }

    public T getCachedItem(String placementId) {
        return (T) AdapterFactory.getDataInterface(adType).getSplash().getSplashItem(placementId);
    }

    public void removeCachedItem(String placementId) {
        AdapterFactory.getDataInterface(adType).getSplash().cleanSplashItem(placementId);
    }
}
