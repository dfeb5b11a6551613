package com.zero.tan.ad.api;

import com.zero.ta.common.callback.AdCallback;

public abstract class AdListenerAdapter extends AdCallback {
    public void onLoadError(int httpErrorCode){

    }
}
