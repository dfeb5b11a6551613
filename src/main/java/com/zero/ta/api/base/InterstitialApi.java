package com.zero.ta.api.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zero.ta.ad.RewardVideoAd;
import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.util.Loggers;

/**
 * Ad type: interstitial.
 */
public abstract class InterstitialApi {

    /**
     * Interstitial ad implementation.
     */
    private RewardVideoAd interstitialImpl = null;

    /**
     * This is not a view, so RewardVideoAd gets no container, only the context and placement id.
     */
    public InterstitialApi(Context context, String placementId) {

        // A source type of -1 leaves interstitialImpl null, and every method below then returns
        // early.
        if (AdapterFactory.getSourceType(getClass()) == -1) {
            Loggers.sdkLogger.error("no api found");
            return;
        }
        interstitialImpl = new RewardVideoAd(context, AdapterFactory.getSourceType(getClass()), placementId);
    }

    /**
     * Set ad extra params before ad request.
     *
     * @param adRequest extra params for ads, like userId
     */
    public void setAdRequest(@NonNull AdRequest adRequest) {
        if (checkApiMissing()) {
            return;
        }
        interstitialImpl.setAdRequest(adRequest);
    }

    /**
     * Interact with ad server.
     */
    public void loadAd() {
        if (checkApiMissing()) {
            return;
        }
        interstitialImpl.loadAd();
    }

    /**
     * Show ad on the caller view.
     */
    public void show() {
        if (checkApiMissing()) {
            return;
        }
        interstitialImpl.show();
    }

    /**
     * Check ad state.
     *
     * @return true is loaded otherwise false
     */
    public boolean isLoaded() {
        // The short-circuit keeps interstitialImpl from being dereferenced when it is null, so the
        // result is false in that case.
        return !checkApiMissing() && interstitialImpl.isLoaded();
    }

    public void destroy() {
        if (checkApiMissing()) {
            return;
        }
        interstitialImpl.destroy();
    }

    /**
     * Check ad implementation non-null, true means ad can not be used.
     *
     * @return  true ad implementation is null
     */
    private boolean checkApiMissing() {
        // Logs under the tag "InterstitialApi", unlike the view-based wrappers.
        if (interstitialImpl == null) {
            Loggers.sdkLogger.e("InterstitialApi", "no api found");
            return true;
        }

        return false;
    }
}
