/*
 * Downloads raw bytes from a URL and hands them to a BitmapCallback. Callers chain setUrl,
 * setListener and setShowByApk, then call loadAd, which goes straight to doRequest without the
 * base network check. The showByApk flag is passed back unchanged with each successful response.
 */
package com.zero.ta.common.request;

import android.text.TextUtils;

import com.transsion.core.CoreManager;
import com.transsion.http.HttpFactory;
import com.transsion.http.callback.ByteResponseHandler;
import com.zero.ta.common.callback2.BitmapCallback;

/**
 * 图片请求
 *
 */

public class ByteRequest extends BaseRequest {

    private String url           =  "";
    private boolean showByApk    = false;

    public ByteRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ByteRequest setListener(BitmapCallback listener) {
        this.listener = listener;
        return this;
    }
    
    public ByteRequest setShowByApk(boolean showByApk) {
        this.showByApk = showByApk;
        return this;
    }

    /**
     * Null and empty both map to "", so url() never receives null.
     */
    private String getUrl() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return "";
    }

    /**
     * Skips the base connectivity check, so NETWORK_UNAVAILABLE is never delivered from here.
     */
    @Override
    public void loadAd() {
        doRequest();
    }

    @Override
    protected void doRequest() {
        // Unlike PostRequest, this runs without a ThreadPoolManager hop, on the calling thread.
        HttpFactory.newHttpStack(CoreManager.getContext())
                .useCache(false)
                .readBytes(true)
                .connectTimeout(15000)
                .readTimeout(20000)
                .url(getUrl())
                .build()
                .execute(new ByteResponseHandler(true) {
            @Override
            public void dispatchSuccess(int statusCode, byte[] responseBody) {
                // Only a BitmapCallback can receive the bytes. setListener accepts nothing else,
                // but listener is a protected base field and could hold another type.
                if (null != listener && listener instanceof BitmapCallback) {
                    ((BitmapCallback) listener).onBytesReceived(showByApk, statusCode, responseBody);
                }
            }

            @Override
            public void dispatchFailure(int statusCode, byte[] respon, Throwable error) {
                if (null != listener && listener instanceof BitmapCallback) {
                    // Failures go to the base callback's onServerRequestFailure with the raw
                    // bytes, after the same BitmapCallback check.
                    listener.onServerRequestFailure(statusCode, respon, error);
                }
            }

        });
    }
}
