/*
 * Only forwards the context and placement id to SplashApi; the class adds no fields or behaviour.
 */
package com.zero.ta.api.tan;

import android.content.Context;

import com.zero.ta.api.base.SplashApi;

/**
 * Ad type: splash.
 * The package of this class selects the source in AdapterFactory.getSourceType.
 */
public class TSplash extends SplashApi {

    public TSplash(Context context, String placementId) {
        super(context, placementId);
    }
}
