package com.zero.ta.api.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.zero.ta.ad.NativeAd;
import com.zero.ta.ad.bridge.AdapterFactory;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.AdRequest;
import com.zero.ta.common.util.Loggers;

/**
 * Ad type: native.
 * Manage life of native adapters.
 */
public abstract class NativeApi {
    /**
     * Native ad implementation.
     */
    private NativeAd nativeImpl = null;

    /**
     * When no type is given, it defaults to 1.
     */
    public NativeApi(Context context, String placementId) {
        this(context, placementId, 1);
    }

    /**
     * The type value is forwarded unchanged to NativeAd.
     */
    public NativeApi(Context context, String placementId, int type) {

        // A source type of -1 leaves nativeImpl null, and all methods become logged no-ops.
        if (AdapterFactory.getSourceType(getClass()) == -1) {
            Loggers.sdkLogger.error("no api found");
            return;
        }
        nativeImpl = new NativeAd(context, AdapterFactory.getSourceType(getClass()), placementId, type);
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
        nativeImpl.setAdRequest(adRequest);
    }

    /**
     * Interact with ad server.
     */
    public void loadAd() {
        if (checkApiMissing()) {
            return;
        }
        nativeImpl.loadAd();
    }

    /**
     * Bind view for reporting click ad.
     *
     * @param view       view to report click ad
     * @param nativeInfo the real information for displaying
     */
    public void bindView(@NonNull View view, TaNativeInfo nativeInfo) {
        // view must be non-null, but nativeInfo is not annotated and is passed on as is.
        if (checkApiMissing()) {
            return;
        }
        nativeImpl.bindView(view, nativeInfo);
    }

    /**
     * Report ad exposure.
     *
     * @param nativeInfo the real information of ad showing
     */
    public void reportExposure(TaNativeInfo nativeInfo) {
        // Exposure is reported through NativeAd.bindInfo; there is no separate exposure call.
        if (checkApiMissing()) {
            return;
        }
        nativeImpl.bindInfo(nativeInfo);
    }

    public void destroy() {
        if (checkApiMissing()) {
            return;
        }
        nativeImpl.destroy();
    }

    /**
     * Check ad implementation non-null, true means ad can not be used.
     *
     * @return true ad implementation is null
     */
    private boolean checkApiMissing() {
        // Logs under the tag "NativeApi".
        if (nativeImpl == null) {
            Loggers.sdkLogger.e("NativeApi", "no api found");
            return true;
        }

        return false;
    }
}
