/*
 * Contract for an interstitial ad: set its placement and request, load, show and destroy it, and
 * query its remaining expiration time.
 */
package com.zero.ta.common.adapter;

import android.support.annotation.NonNull;

import com.zero.ta.common.callback.AdRequest;

public interface InterstitialAd {

    void loadAd();

    void setPlacementId(String placementId);

    void setAdRequest(@NonNull AdRequest adRequest);

    void show();

    void destroy();

    long getResidualExpirationTime();

}
