package com.zero.ta.api.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zero.ta.ad.BannerAd;
import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.res.AppResourceIds;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.util.Loggers;

/**
 * Ad type: banner.
 * Manage life of banner adapters.
 */
public abstract class BannerApi extends RelativeLayout {

    /**
     * Banner ad implementation.
     */
    private BannerAd bannerImpl = null;

    /**
     * Inflation constructor; delegates with defStyleAttr 0 so both paths share the attribute
     * parsing below.
     */
    public BannerApi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerApi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Stays null when the layout does not set the placementId attribute.
        String placementId = null;
        TypedArray a = context.obtainStyledAttributes(attrs, AppResourceIds.StyleableIds.BannerView);
        // Iterates only the attributes actually present in the layout, not every entry of the
        // styleable array.
        for (int index = 0; index < a.getIndexCount(); ++index) {
            int attr = a.getIndex(index);
            if (attr == AppResourceIds.StyleableIds.BannerView_placementId) {
                placementId = a.getString(attr);
            }
        }

        // Logs only when the layout set at least one BannerView attribute.
        if (a.getIndexCount() > 0) {
            Loggers.sdkLogger.debug("placementId=" + placementId);
        }
        // The TypedArray must not be read after recycle, so all values are copied out above.
        a.recycle();

        // The source type is looked up by the runtime subclass. A value of -1 leaves bannerImpl
        // null, and every public method then becomes a logged no-op.
        if (AdapterFactory.getSourceType(getClass()) == -1) {
            Loggers.sdkLogger.error("no api found");
            return;
        }
        bannerImpl = new BannerAd(context, this, AdapterFactory.getSourceType(getClass()), placementId);
    }

    /**
     * Programmatic constructor; the placement id is taken as given and no XML attributes are read.
     */
    public BannerApi(Context context, String placementId) {
        super(context);

        if (AdapterFactory.getSourceType(getClass()) == -1) {
            Loggers.sdkLogger.error("no api found");
            return;
        }
        bannerImpl = new BannerAd(context, this, AdapterFactory.getSourceType(getClass()), placementId);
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
        bannerImpl.setPlacementId(placementId);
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
        bannerImpl.setAdRequest(adRequest);
    }

    /**
     * Get residual expiration time.
     *
     * @return residual expiration time
     */
    public long getResidualExpirationTime() {
        // Returns 1 when no implementation exists, not a value from any ad.
        if (checkApiMissing()) {
            return 1;
        }
        return bannerImpl.getResidualExpirationTime();
    }

    /**
     * Interact with ad server.
     */
    public void loadAd() {
        if (checkApiMissing()) {
            return;
        }
        bannerImpl.loadAd();
    }

    /**
     * Show ad on the caller view.
     */
    public void show() {
        if (checkApiMissing()) {
            return;
        }
        bannerImpl.show();
    }

    public void destroy() {
        if (checkApiMissing()) {
            return;
        }
        bannerImpl.destroy();
    }

    /**
     * Check ad implementation non-null, true means ad can not be used.
     *
     * @return  true ad implementation is null
     */
    private boolean checkApiMissing() {
        if (bannerImpl == null) {
            Loggers.sdkLogger.error("no api found");
            return true;
        }

        return false;
    }
}
