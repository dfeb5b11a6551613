/*
 * Only forwards the context and placement id to BannerApi; all banner behaviour is inherited from
 * it.
 */
package com.zero.ta.api.tan;

import android.content.Context;

import com.zero.ta.api.base.BannerApi;

/**
 * Ad type: banner.
 * The package of this class selects the source in AdapterFactory.getSourceType.
 */
public class TBannerView extends BannerApi {

    public TBannerView(Context context, String placementId) {
        super(context, placementId);
    }
}
