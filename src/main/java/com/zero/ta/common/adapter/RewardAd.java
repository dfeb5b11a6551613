/*
 * Contract for a reward ad: it takes a request, loads, reports readiness through isLoaded, shows
 * and is destroyed.
 */
package com.zero.ta.common.adapter;

import android.support.annotation.NonNull;

import com.zero.ta.common.callback.AdRequest;

public interface RewardAd {

    void loadAd();

    boolean isLoaded();

    void show();

    void destroy();

    void setAdRequest(@NonNull AdRequest adRequest);

}
