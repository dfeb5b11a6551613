package com.zero.ta.api.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zero.ta.ad.SplashAd;
import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.callback.SkipListener;
import com.zero.ta.common.util.Loggers;

/**
 * Ad type: entire.
 * Manage life of entire adapters.
 */
public abstract class EntireApi extends RelativeLayout {

    /**
     * Stays null when the subclass has no source type, which turns every public method into a
     * no-op.
     */
    private SplashAd entireImpl = null;

    /**
     * Passes null attrs, so no layout attributes apply to this view.
     */
    public EntireApi(Context context, String placementId) {
        super(context, null);

        // A source type of -1 means no adapter is registered for this subclass; construction then
        // finishes without an implementation.
        if (AdapterFactory.getSourceType(getClass()) == -1) {
            Loggers.sdkLogger.error("no api found");
            return;
        }
        entireImpl = new SplashAd(context, this, AdapterFactory.getSourceType(getClass()), placementId);
        if (entireImpl == null) {
            throw new UnsupportedOperationException("not support ad type");
        }
    }

    public EntireApi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike BannerApi, no placementId attribute is read here. The id starts as an empty string,
     * and setPlacementId supplies the real one.
     */
    public EntireApi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (AdapterFactory.getSourceType(getClass()) == -1) {
            Loggers.sdkLogger.error("no api found");
            return;
        }
        entireImpl = new SplashAd(context, this, AdapterFactory.getSourceType(getClass()), "");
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
        entireImpl.setPlacementId(placementId);
    }

    /**
     * Set show time, in seconds.
     *
     * @param delaySc time in seconds
     */
    public void setShowSecondsTime(int delaySc) {
        // The value is in seconds and is handed over unchanged, with no range check at this level.
        if (checkApiMissing()) {
            return;
        }
        entireImpl.setShowSecondsTime(delaySc);
    }

    /**
     * Set ad view size before ad request.
     *
     * @param width  ad view width
     * @param height ad view height
     */
    public void setAdSize(int width, int height) {
        // Per the method contract, the size takes effect only if set before loadAd.
        if (checkApiMissing()) {
            return;
        }
        entireImpl.setAdSize(width, height);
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
        entireImpl.setSkipListener(skipListener);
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
        entireImpl.setAdRequest(adRequest);
    }

    /**
     * Interact with ad server.
     */
    public void loadAd() {
        if (checkApiMissing()) {
            return;
        }
        entireImpl.loadAd();
    }

    /**
     * Show ad on the caller view.
     */
    public void show() {
        if (checkApiMissing()) {
            return;
        }
        entireImpl.show();
    }

    /**
     * Does nothing, apart from logging, when no implementation was created.
     */
    public void destroy() {
        if (checkApiMissing()) {
            return;
        }
        entireImpl.destroy();
    }

    /**
     * Check ad implementation non-null, true means ad can not be used.
     *
     * @return  true ad implementation is null
     */
    private boolean checkApiMissing() {
        if (entireImpl == null) {
            Loggers.sdkLogger.error("no api found");
            return true;
        }

        return false;
    }
}
