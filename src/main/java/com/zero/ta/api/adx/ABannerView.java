/*
 * Adds nothing to BannerApi: its only constructor forwards the context and placement id to the
 * base class unchanged.
 */
package com.zero.ta.api.adx;

import android.content.Context;

import com.zero.ta.api.base.BannerApi;

/**
 * Ad type: banner.
 * The package of this class selects the source in AdapterFactory.getSourceType.
 */
public class ABannerView extends BannerApi {

    public ABannerView(Context context, String placementId) {
        super(context, placementId);
    }
}
