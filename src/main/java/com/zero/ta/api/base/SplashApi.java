package com.zero.ta.api.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.ad.splash.SplashAdView;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.SkipListener;
import com.zero.ta.common.util.Loggers;

/**
 * Ad type: splash.
 */
public abstract class SplashApi extends RelativeLayout {

    /**
     * Stays null when the subclass has no source type; all public methods then only log.
     */
    private SplashAdView splashImpl = null;

    /**
     * Passes null attrs, so no layout attributes apply.
     */
    public SplashApi(Context context, String placementId) {
        super(context, null);

        if (AdapterFactory.getSourceType(getClass()) == -1) {
            Loggers.sdkLogger.error("no api found");
            return;
        }
        splashImpl = new SplashAdView(context, this, AdapterFactory.getSourceType(getClass()), placementId);
        if (splashImpl == null) {
            throw new UnsupportedOperationException("not support ad type");
        }
    }

    public SplashApi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The placement id starts as an empty string because no attribute is read, so setPlacementId
     * has to supply it.
     */
    public SplashApi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (AdapterFactory.getSourceType(getClass()) == -1) {
            Loggers.sdkLogger.error("no api found");
            return;
        }
        splashImpl = new SplashAdView(context, this, AdapterFactory.getSourceType(getClass()), "");
    }

    /**
     * Set placement id.
     *
     * @param placementId placement id
     */
    public void setPlacementId(String placementId) {
        if (checkApiMissing()) {
            return;
        }
        splashImpl.setPlacementId(placementId);
    }

    /**
     * Set skip listener.
     *
     * @param skipListener callback when user clicked on skip view
     */
    public void setSkipListener(SkipListener skipListener) {
        if (checkApiMissing()) {
            return;
        }
        splashImpl.setSkipListener(skipListener);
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
        splashImpl.setAdRequest(adRequest);
    }

    /**
     * Interact with ad server.
     */
    public void loadAd() {
        // This class exposes no show(); loadAd is the only call that drives the ad.
        if (checkApiMissing()) {
            return;
        }
        splashImpl.loadAd();
    }

    /**
     * Does nothing, apart from logging, when no implementation was created.
     */
    public void destroy() {
        if (checkApiMissing()) {
            return;
        }
        splashImpl.destroy();
    }

    /**
     * Check ad implementation non-null, true means ad can not be used.
     *
     * @return  true ad implementation is null
     */
    private boolean checkApiMissing() {
        if (splashImpl == null) {
            Loggers.sdkLogger.error("no api found");
            return true;
        }

        return false;
    }
}
