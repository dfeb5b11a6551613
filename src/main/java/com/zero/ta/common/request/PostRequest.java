/*
 * Posts a body to a URL and reports the outcome both to a BaseCallback and to tracking events.
 * Callers chain the setters, then call the inherited loadAd, which checks connectivity and calls
 * doRequest, which queues sendPost on a ThreadPoolManager thread. sendPost reads the body from the
 * PostResponseParser, signals onServerRequestStart, tracks http_load and sends through a cache
 * provider with a User-Agent header. Each outcome tracks http_res and then reaches the listener as
 * a success, a failure or deliverError.
 */
package com.zero.ta.common.request;

import android.text.TextUtils;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.core.pool.ThreadPoolManager;
import com.transsion.http.HttpFactory;
import com.transsion.http.callback.AsyncResponseHandler;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.callback2.BaseCallback;
import com.zero.ta.common.util.AthenaTracker;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.NetUtils;
import com.zero.ta.common.util.UserAgentUtils;

import javax.net.ssl.SSLSocketFactory;

/**
 * post
 *
 */

public class PostRequest extends BaseRequest{

    /**
     * Defaults to "0" and is sent as pid in both tracking events.
     */
    private String placementId   = "0";
    private String url           = "";
    private boolean needCache    = false;
    private boolean debug        = false;

    /**
     * Must be set before loadAd. getBody is called outside the try in sendPost, so a null provider
     * throws on the pool thread and no callback is made.
     */
    private PostResponseParser bodyProvider = null;

    /**
     * Passed to the HTTP builder as is, including null when unset; SslUtils.createSocketFactory
     * returns a value of this type.
     */
    private SSLSocketFactory sslSocketFactory = null;

    public PostRequest setListener(BaseCallback callback) {
        this.listener = callback;
        return this;
    }

    public PostRequest setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public PostRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public PostRequest setBodyProvider(PostResponseParser bodyProvider) {
        this.bodyProvider = bodyProvider;
        return this;
    }

    public PostRequest setNeedCache(boolean needCache) {
        this.needCache = needCache;
        return this;
    }

    public PostRequest setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public PostRequest setSslSocketFactory(SSLSocketFactory factory) {
        this.sslSocketFactory = factory;
        return this;
    }

    @Override
    protected void doRequest() {
        // sendPost, including the onServerRequestStart callback, runs on a ThreadPoolManager thread rather
        // than the caller's thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                  sendPost();
            }
        });
    }

    private void reportLoadStart(){
        EventParams config = new EventParams();
        config.putString("sdk_v", "3.3.0.15.4")
                .putString("pid", placementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("rid","")
                .putString("pkg",CoreManager.getContext().getPackageName())
                .putInt("ad_type", 3);
        AthenaTracker.getInstance().track("http_load", config);
    }

    /**
     * result is 1 for a response that reaches onSuccess and 0 otherwise. reason is the HTTP
     * status, or 10000 when sendPost threw.
     */
    private void reportLoadResult(int result, int reason){
        EventParams config = new EventParams();
        config.putString("sdk_v", "3.3.0.15.4")
                .putString("pid", placementId)
                .putInt("net_type", NetUtils.getNetType())
                .putString("rid","")
                .putString("pkg",CoreManager.getContext().getPackageName())
                .putInt("ad_type", 3)
                .putInt("result", result)
                .putInt("reason", reason);
        AthenaTracker.getInstance().track("http_res", config);
    }
    private void sendPost() {
        String content = bodyProvider.getBody();
        try {
            Loggers.sdkLogger.debug("full url:=" + url + " placementid:=" + placementId);
            // A null body makes trim() throw here, and the catch below turns that into a 10000
            // error.
            Loggers.sdkLogger.debug("content=" + content.trim());
            // An empty URL ends the request silently: no start callback, tracking event or error
            // reaches anyone.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if(null != listener){
                // Sent before tracking and the network call, so the listener sees the start even
                // if building the request then throws.
                listener.onServerRequestStart(1);
            }
            reportLoadStart();
            HttpFactory.newCacheProvider()
                    .useCache(needCache)
                    .debug(debug)
                    .sslSocketFactory(sslSocketFactory)
                    .content(content)
                    .connectTimeout(15000)
                    .readTimeout(15000)
                    .url(url)
                    .addHeader("User-Agent", UserAgentUtils.getUserAgent())
                    .build().execute(new AsyncResponseHandler(true) {
                @Override
                public void onSuccess(int statusCode, String responString) {
                    reportLoadResult(1, statusCode);
                    Loggers.sdkLogger.debug("status code:=" + statusCode + "  response =" + responString);
                    // A success with a null or empty body becomes a failure carrying the
                    // EMPTY_RESPONSE code and message, even though http_res was already tracked
                    // with result 1.
                    if (TextUtils.isEmpty(responString)) {
                        if (listener != null) {
                            listener.onServerRequestFailure(AdError.EMPTY_RESPONSE.getErrorCode(), AdError.EMPTY_RESPONSE.getErrorMessage(), null);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onServerRequestSuccess(statusCode, responString);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorResponse, Throwable e) {
                    reportLoadResult(0, statusCode);
                    Loggers.sdkLogger.error("error statusCode:=" + statusCode + " error message = " + e.getMessage());
                    if (listener != null) {
                        listener.onServerRequestFailure(statusCode, errorResponse, e);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception raised in the try, such as the null-body case above, is tracked with
            // reason 10000. It is then delivered as an AdError with code 10000 and the exception's
            // message.
            reportLoadResult(0, 10000);
            Loggers.sdkLogger.error(e.getMessage());
            if (null != listener) {
                listener.deliverError(new AdError(10000, e.getMessage()));
            }
        }
    }

    /**
     * Called once per sendPost to produce the POST content.
     */
    public interface PostResponseParser {
        String getBody();
    }
}
