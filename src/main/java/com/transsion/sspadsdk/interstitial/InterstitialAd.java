/*
 * Interstitial loader for one scene id that keeps a single TInterstitialAd per instance and sets
 * its request body when a load starts.
 */
package com.transsion.sspadsdk.interstitial;

import android.content.Context;

import com.transsion.sspadsdk.ads.AdLoader;
import com.zero.mediation.ad.TInterstitialAd;

public class InterstitialAd extends AdLoader {

    private static final String TAG = "ssp_ad_" + InterstitialAd.class.getSimpleName();

    private TInterstitialAd tInterstitialAd;

    @Override
    public String toString() {
        return slotId + "_" + super.toString();
    }

    public InterstitialAd(Context context, int adId, String slotId) {
        super(context, adId, slotId);
    }

    @Override
    protected void startLoad() {
        // The mediation ad is created on the first load only and reused afterwards, always with
        // the slotId given to the constructor.
        if (tInterstitialAd == null) {
            tInterstitialAd = new TInterstitialAd(context, slotId);
        }
        tInterstitialAd.setRequestBody(buildRequestBody(this));
    }

}
