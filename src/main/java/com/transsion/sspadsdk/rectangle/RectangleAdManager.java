/*
 * Singleton front for rectangle ads that forwards to the inherited adManager's banner methods and
 * does nothing while the SDK is switched off.
 */
package com.transsion.sspadsdk.rectangle;

import android.content.Context;
import android.view.ViewGroup;

import com.transsion.sspadsdk.ads.AdListener;
import com.transsion.sspadsdk.ads.AdViewLoader;

/**
 * Medium rectangle ads: banner-pool scenes loaded and shown through AdManager.
 */
public class RectangleAdManager extends AdViewLoader {

    private static RectangleAdManager instance;

    private RectangleAdManager(Context context) {
        super(context);
    }

    public static synchronized RectangleAdManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so an activity passed in is not held.
            instance = new RectangleAdManager(context.getApplicationContext());
        }
        return instance;
    }

    public void loadAd(int adId, AdListener listener) {
        if (!isSdkEnabled())
            return;
        adManager.loadBannerAd(adId, listener);
    }

    public boolean showAd(ViewGroup container, int adId, AdListener listener) {
        // False tells the caller nothing was shown: either the SDK is off or no banner is ready
        // for this id.
        if (!isSdkEnabled() || !adManager.canShowBannerAd(adId))
            return false;
        adManager.showBannerAd(container, adId, listener);
        return true;
    }

    @Override
    protected void handleEvent(int adId) {
        // An event for adId drops that scene's banner loader.
        adManager.destroyBannerAdLoader(adId);
    }
}
