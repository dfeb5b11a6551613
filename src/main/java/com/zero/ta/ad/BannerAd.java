/*
 * Wraps an InterstitialAd adapter that AdapterFactory builds for the given source type, and
 * forwards placement, request, load, show, expiry and destroy calls to it. The adapter is fixed at
 * construction, so every later call goes to that one instance.
 */
package com.zero.ta.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.common.adapter.InterstitialAd;
import com.zero.ta.common.callback.AdRequest;

public class BannerAd {

    private String mPlacementId = null;
    private ViewGroup adContainer = null;
    private int adType = -1;
    private Context mContext = null;
    private InterstitialAd adapter = null;

    public BannerAd(Context context, ViewGroup adContainer, int adType, String mPlacementId) {
        this.mPlacementId = mPlacementId;
        this.adContainer = adContainer;
        this.adType = adType;
        this.mContext = context;
        // An adType other than 1 or 2 makes getAdapter return null, so this line throws
        // NullPointerException. setPlacementId later changes only the adapter's copy, not
        // mPlacementId.
        this.adapter = AdapterFactory.getAdapter(adType).createInterstitial(mContext, adContainer, mPlacementId);
    }

    public void setPlacementId(String mPlacementId) {
        this.adapter.setPlacementId(mPlacementId);
    }

    public void setAdRequest(@NonNull AdRequest adRequest) {
        this.adapter.setAdRequest(adRequest);
    }

    public long getResidualExpirationTime() {
        return this.adapter.getResidualExpirationTime();
    }

    public void loadAd() {
        this.adapter.loadAd();
    }

    public void destroy() {
        this.adapter.destroy();
    }

    public void show() {
        this.adapter.show();
    }

}
