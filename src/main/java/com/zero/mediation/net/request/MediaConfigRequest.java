/*
 * Requests the media configuration URL with a User-Agent header and hands either a non-empty text
 * answer or a failure to the callback.
 */
package com.zero.mediation.net.request;

import android.text.TextUtils;

import com.transsion.http.HttpFactory;
import com.transsion.http.callback.AsyncResponseHandler;
import com.zero.common.utils.AdLogUtil;
import com.zero.ta.common.util.UserAgentUtils;

/**
 * 媒体请求下发的配置
 */
public class MediaConfigRequest extends BaseRequest<MediaConfigRequest> {

    private String url;

    public MediaConfigRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    private String getUrl() {
        return url != null ? url : "";
    }

    @Override
    protected void executeRequest() {
        String url = getUrl();
        AdLogUtil.Log().d("MediaConfigRequest", "netRequestPosExecute url = " + url);
        // A null or empty URL sends nothing, and no callback is called.
        if (!TextUtils.isEmpty(url)) {
            // The connect and read timeouts are 15,000 ms each.
            HttpFactory.newDelivery().url(url)
                    .connectTimeout(15000).readTimeout(15000)
                    .addHeader("User-Agent", UserAgentUtils.getUserAgent())
                    .build().execute(new AsyncResponseHandler(true) {

                @Override
                public void onSuccess(final int statusCode, final String response) {
                    // An empty answer returns without any callback, so MediaSync records no load
                    // time and its next sync requests again.
                    if (TextUtils.isEmpty(response)) return;
                    if (callback != null) {
                        AdLogUtil.Log().d("MediaConfigRequest", "response = " + response.trim());
                        callback.onServerRequestSuccess(statusCode, response);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response, Throwable error) {
                    // Both the log and the forwarded failure need a callback; ServerCallback wraps
                    // the status and the text into a TAdErrorCode.
                    if (callback != null) {
                        AdLogUtil.Log().e("MediaConfigRequest", "error response ,result is:= " + response + ", error code is := " + statusCode);
                        callback.onServerRequestFailure(statusCode, response, error);
                    }
                }
            });
        }
    }
}
