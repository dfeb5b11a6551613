package com.zero.tan.data.remote.request;

import android.os.Looper;
import android.text.TextUtils;

import com.transsion.http.HttpFactory;
import com.transsion.http.builder.DefaultDelivery;
import com.transsion.http.callback.AsyncResponseHandler;
import com.zero.ta.common.request.BaseRequest;
import com.zero.ta.common.request.SslUtils;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.UserAgentUtils;
import com.zero.tan.config.SdkConfig;

public class StatisticsRequest extends BaseRequest{

    private String url = "";
    private ClickPoint clickPoint = null;
    private String TAG = "StatisticsRequest";
    private String cacheNum;

    public StatisticsRequest setUrl(String url) {

        if (TextUtils.isEmpty(cacheNum)) {
            this.url = url;
        } else {
            this.url = url + "&cache_num=" + cacheNum;
        }

        return this;
    }

    public StatisticsRequest setClickPoint(ClickPoint clickPoint) {
        this.clickPoint = clickPoint;
        return this;
    }

    public StatisticsRequest setCacheNum(String offlineCache){
        this.cacheNum = offlineCache;
        return this;
    }

    @Override
    protected void doRequest() {

        String url = this.url;

        if (this.clickPoint != null) {
            url += "&x=" + clickPoint.pointX + "&y=" + clickPoint.pointY;
        }

        Loggers.tanLogger.debug("log to net url:= "+url);

        ((DefaultDelivery) HttpFactory.newDelivery()
                .debug(SdkConfig.isDebug())
                .url(url)
                .sslSocketFactory(SslUtils.createSocketFactory("" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        ""))
                .connectTimeout(15000)
                .readTimeout(15000)
                .addHeader("User-Agent", UserAgentUtils.getUserAgent()))
                .build()
        .execute(new AsyncResponseHandler(Looper.getMainLooper() ) {

            @Override
            public void onSuccess(int statusCode, String response) {
                if (TextUtils.isEmpty(response)){
                    return;
                }
                Loggers.tanLogger.debug("response="+response+"statusCode="+statusCode);

                if (listener != null) {
                    listener.onServerRequestSuccess(statusCode, response);
                }

            }


            @Override
            public void onFailure(int errorCode, String response, Throwable err) {
                Loggers.tanLogger.error("error response = " + response);
                if (listener != null) {
                    listener.onServerRequestFailure(errorCode, response, err);
                }
            }

 
        });
    }
    
    


    static class ClickPoint {
        public float pointX = 0f;
        public float pointY = 0f;

        ClickPoint(float pointX, float pointY) {
            this.pointX = pointX;
            this.pointY = pointY;
        }
    }
}
