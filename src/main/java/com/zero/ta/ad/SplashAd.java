/*
 * Forwards splash configuration (placement, display seconds, ad size, skip listener and request)
 * together with load and destroy to a splash adapter that AdapterFactory builds for the source
 * type. The setters act only on the adapter, so the fields kept here hold their constructor
 * values.
 */
package com.zero.ta.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.SkipListener;

public class SplashAd {

    private String mPlacementId = null;
    private ViewGroup adContainer = null;
    private int adType = -1;
    private Context mContext = null;
    private com.zero.ta.common.adapter.SplashAd adapter = null;

    public SplashAd(Context context, ViewGroup adContainer, int adType, String mPlacementId) {
        this.mPlacementId = mPlacementId;
        this.adContainer = adContainer;
        this.adType = adType;
        this.mContext = context;
        // An adType other than 1 or 2 makes getAdapter return null, so this line throws
        // NullPointerException.
        this.adapter = AdapterFactory.getAdapter(adType).createSplash(mContext, adContainer, mPlacementId, 0, 0);
    }

    public void setPlacementId(String mPlacementId) {
        this.adapter.setPlacementId(mPlacementId);
    }

    public void setShowSecondsTime(int showSecondsTime) {
        // The value is handed on unchanged, with no range check in this class.
        this.adapter.setShowSecondsTime(showSecondsTime);
    }

    public void setAdSize(int width, int height) {
        this.adapter.setAdSize(width, height);
    }

    public void setSkipListener(SkipListener mSkipListener) {
        this.adapter.setSkipListener(mSkipListener);
    }

    public void setAdRequest(@NonNull AdRequest adRequest) {
        this.adapter.setAdRequest(adRequest);
    }

    public void loadAd() {
        this.adapter.loadAd();
    }

    public void destroy() {
        this.adapter.destroy();
    }

    public void show() {

    }
}
