/*
 * Contract for a splash ad. Setters configure its placement, request, size, skip listener and
 * display seconds, alongside loadAd and destroy.
 */
package com.zero.ta.common.adapter;

import android.support.annotation.NonNull;

import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.SkipListener;

public interface SplashAd {

    void loadAd();

    void setSkipListener(SkipListener skipListener);

    void setPlacementId(String placementId);

    void setAdRequest(@NonNull AdRequest adRequest);

    void setAdSize(int width, int height);

    void destroy();

    void setShowSecondsTime(int showSecondsTime);
}
