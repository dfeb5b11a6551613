/*
 * Forwards request, load, show, loaded-state and destroy calls to a RewardAd adapter that
 * AdapterFactory builds for the given source type and placement id.
 */
package com.zero.ta.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.common.adapter.RewardAd;
import com.zero.ta.common.callback.AdRequest;

public class RewardVideoAd   {

    private String mPlacementId = "";
    private AdRequest defaultAdRequest = new AdRequest.AdRequestBuilder().build();
    private boolean loaded = false;
    private RewardAd adapter = null;

    private Context mContext;

    public RewardVideoAd(Context context, int adType, String placementId) {
        this.mPlacementId = placementId;
        this.mContext = context;
        // An adType other than 1 or 2 makes getAdapter return null, so construction throws
        // NullPointerException here.
        this.adapter = AdapterFactory.getAdapter(adType).createBanner(mContext, placementId);
    }

    public void setAdRequest(@NonNull AdRequest adRequest) {
        this.adapter.setAdRequest(adRequest);
    }

    public void loadAd() {
        this.adapter.loadAd();
    }

    public void show() {
        this.adapter.show();
    }

    public boolean isLoaded() {
        // Asks the adapter on every call instead of reading any flag kept in this class.
        return this.adapter.isLoaded();
    }

    public void destroy() {
        this.adapter.destroy();
    }

}
