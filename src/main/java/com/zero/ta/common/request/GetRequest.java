/*
 * Sends a GET to a URL and forwards the string response, or the failure, to a BaseCallback. The
 * response handler is built on the main looper, and the inherited loadAd checks connectivity
 * first.
 */
package com.zero.ta.common.request;

import android.os.Looper;

import com.transsion.http.HttpFactory;
import com.transsion.http.callback.AsyncResponseHandler;
import com.zero.ta.common.callback2.BaseCallback;

/**
 * get
 *
 */

public class GetRequest extends BaseRequest {

    private String url = "";

    public GetRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public GetRequest setListener(BaseCallback callback) {
        this.listener = callback;
        return this;
    }

    /**
     * Only null becomes "". An empty string passes through unchanged, unlike ByteRequest.getUrl.
     */
    protected String getUrl() {
        if (url != null) {
            return url;
        }
        return "";
    }

    @Override
    protected void doRequest() {
        HttpFactory.newDelivery().url(getUrl()).build().execute(new AsyncResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, String responString) {
                // The listener is read only when the response arrives, so calling clearListener
                // before then drops the result.
                if (null != listener) {
                    listener.onServerRequestSuccess(statusCode, responString);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse, Throwable e) {
                if (null != listener) {
                    listener.onServerRequestFailure(statusCode, errorResponse, e);
                }
            }

        });
    }
}
