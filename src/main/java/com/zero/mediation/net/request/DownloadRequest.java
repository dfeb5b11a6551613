/*
 * Downloads the bytes at a URL on a pool thread, with caching turned on, and passes them to the
 * callback's byte[] methods; TypedCallback, for one, decodes them as UTF-8 text.
 */
package com.zero.mediation.net.request;

import android.text.TextUtils;

import com.transsion.core.CoreManager;
import com.transsion.core.pool.ThreadPoolManager;
import com.transsion.http.HttpFactory;
import com.transsion.http.callback.ByteResponseHandler;
import com.zero.common.utils.AdLogUtil;

/**
 * 图片下载
 */
public class DownloadRequest extends BaseRequest<DownloadRequest> {

    private String url = "";

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    private String getUrl() {
        // Treats null and "" alike, both giving an empty URL.
        return !TextUtils.isEmpty(this.url) ? this.url : "";
    }

    @Override
    protected void executeRequest() {
        // The request is handed to the thread pool, so executeRequest returns at once; where the
        // results run depends on the callback's handler.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdLogUtil.Log().d("DownLoadRequest", "download bitmap url = " + getUrl());
                HttpFactory.newHttpStack(CoreManager.getContext())
                        .debug(false).useCache(true).connectTimeout(15000).readTimeout(15000)
                        .url(getUrl())
                        .build()
                        .execute(new ByteResponseHandler(true) {
                            @Override
                            public void onSuccess(int statusCode, byte[] bytes) {
                                // The callback is read only when the answer arrives, so a
                                // clearCallback before then drops the result silently.
                                if (callback != null) {
                                    AdLogUtil.Log().d("DownLoadRequest", "statusCode = " + statusCode);
                                    callback.onServerRequestSuccess(statusCode, bytes);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, byte[] bytes, Throwable error) {
                                // The failure is reported before logging, and the log line is
                                // written even without a callback.
                                if (callback != null)
                                    callback.onServerRequestFailure(statusCode, bytes, error);
                                AdLogUtil.Log().e("DownLoadRequest", "error statusCode = " + statusCode);
                            }
                        });
            }
        });
    }
}
