package com.zero.ta.api.tan;

import android.content.Context;

import com.zero.ta.api.base.BannerApi;

/**
 * Ad type: banner, served by the tan source.
 */
public class TBannerView extends BannerApi {

    public TBannerView(Context context, String placementId) {
        super(context, placementId);
    }
}
