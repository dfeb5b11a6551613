package com.zero.ta.api.tan;

import android.content.Context;

import com.zero.ta.api.base.SplashApi;

/**
 * Ad type: splash, served by the tan source.
 */
public class TSplash extends SplashApi {

    public TSplash(Context context, String placementId) {
        super(context, placementId);
    }
}
