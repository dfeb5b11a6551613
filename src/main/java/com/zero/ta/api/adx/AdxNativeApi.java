package com.zero.ta.api.adx;

import android.content.Context;

import com.zero.ta.api.base.NativeApi;

/**
 * Ad type: native.
 * Manage life of native adapters.
 */
public class AdxNativeApi extends NativeApi {

    /**
     * The third argument reaches NativeApi as its type value, which is passed unchanged to
     * NativeAd.
     */
    public AdxNativeApi(Context context, String placementId, int viewId) {
        super(context, placementId, viewId);
    }

}
