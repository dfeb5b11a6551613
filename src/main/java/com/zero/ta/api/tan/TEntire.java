/*
 * Only forwards the context and placement id to EntireApi, so every ad behaviour is inherited
 * unchanged.
 */
package com.zero.ta.api.tan;

import android.content.Context;

import com.zero.ta.api.base.EntireApi;

/**
 * Ad type: entire.
 * The package of this class selects the source in AdapterFactory.getSourceType.
 */
public class TEntire extends EntireApi {

    public TEntire(Context context, String placementId) {
        super(context, placementId);
    }
}
