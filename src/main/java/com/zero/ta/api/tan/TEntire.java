package com.zero.ta.api.tan;

import android.content.Context;

import com.zero.ta.api.base.EntireApi;

/**
 * Ad type: entire, served by the tan source.
 */
public class TEntire extends EntireApi {

    public TEntire(Context context, String placementId) {
        super(context, placementId);
    }
}
