package com.zero.ta.api.tan;

import android.content.Context;

import com.zero.ta.api.base.NativeApi;

/**
 * Ad type: native.
 * Manage life of native adapters.
 */
public class TanNativeApi extends NativeApi {
    /**
     * The type comes from the base class default of 1.
     */
    public TanNativeApi(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * The type is passed through unchanged to NativeApi.
     */
    public TanNativeApi(Context context, String placementId, int type) {
        super(context, placementId, type);
    }
}
