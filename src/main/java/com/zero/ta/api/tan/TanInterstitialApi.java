package com.zero.ta.api.tan;

import android.content.Context;

import com.zero.ta.api.base.InterstitialApi;

/**
 * Ad type: interstitial.
 * Manage life of interstitial adapters.
 */
public class TanInterstitialApi extends InterstitialApi {

    /**
     * The class of this subclass is what getSourceType(getClass()) receives in the base
     * constructor.
     */
    public TanInterstitialApi(Context context, String placementId) {
        super(context, placementId);
    }
}
