/*
 * Base for network requests. loadAd checks connectivity and then calls the subclass's doRequest.
 * Subclasses store their callback in listener.
 */
package com.zero.ta.common.request;

import com.transsion.core.util.NetworkUtils;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.callback2.BaseCallback;

/**
 * base请求
 *
 */

public abstract class BaseRequest {
    protected final int timeout = 15000;
    protected BaseCallback listener = null;

    public void clearListener() {
        if (null != listener) {
            listener = null;
        }
    }
    
    /**
     * With no network, the listener gets NETWORK_UNAVAILABLE and doRequest is skipped. A subclass
     * that overrides loadAd loses this check.
     */
    public void loadAd() {
        if(!NetworkUtils.isNetworkAvailable()){
            if (listener != null) {
                listener.deliverError(AdError.NETWORK_UNAVAILABLE);
            }
            return;
        }
        doRequest();
    }

    protected abstract void doRequest();
    
}
