/*
 * Posts the ad request body to a set URL and reports the text answer to the callback.
 * buildRequestBody first rebuilds the device and app fields into requestBodyJson, then adds the
 * slot id and the advertising id. A non-empty response goes to onServerRequestSuccess, and an
 * empty one becomes a RESPONSE_ERROR failure. An HTTP failure is passed on, and an exception while
 * building or sending becomes HTTP_FRAME_ERROR.
 */
package com.zero.mediation.net.request;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.device.DeviceInfo;
import com.transsion.core.util.AppUtils;
import com.transsion.core.util.DisplayUtils;
import com.transsion.http.HttpFactory;
import com.transsion.http.callback.AsyncResponseHandler;
import com.transsion.json.JsonUtil;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.AdNetUtil;
import com.zero.mediation.bean.RequestBody;
import com.zero.mediation.config.TAdManager;
import com.zero.mediation.util.DefaultValues;
import com.zero.mediation.util.SystemUtil;
import com.zero.ta.common.util.UserAgentUtils;
import com.zero.ta.common.util.LocationHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告数据网络请求
 */
public class AdServerRequest extends BaseRequest<AdServerRequest> {

    /**
     * Device and app fields, rebuilt for each request so that the token and app id set by
     * TAdManager.init are the ones sent.
     */
    protected static String requestBodyJson = "";
    private boolean enabled = false;
    private String url = "";

    public AdServerRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Maps a null URL to "", which executeRequest treats as nothing to send.
     */
    private String getUrl() {
        return url != null ? url : "";
    }

    private static void bakeRequestBody() {
        final RequestBody body = new RequestBody();
        // Read from TAdManager each time, so before init these are "" and -1.
        body.setToken(TAdManager.getAppToken());
        body.setAppid(TAdManager.getAppId());
        body.setAppver(String.valueOf(AppUtils.getVersionCode()));
        body.setPkgname(AppUtils.getPkgName());
        body.setSdkver("1.5.0.4");
        body.setUa(UserAgentUtils.getUserAgent());
        body.setMake(Build.MANUFACTURER);
        body.setBrand(Build.BRAND);
        body.setModel(Build.MODEL);
        body.setSw(DisplayUtils.getScreenWidth());
        body.setSh(DisplayUtils.getScreenHeight());
        body.setSd(DisplayUtils.getDensity());
        body.setOs("Android");
        body.setOsv(Build.VERSION.RELEASE);
        body.setLang(Locale.getDefault().getLanguage());
        body.setConn(AdNetUtil.getNetworkType());
        // The country and network codes and the carrier come from
        // com.zero.ta.common.util.DeviceInfo, while the imported DeviceInfo supplies the IMEI, the
        // Android id and the advertising id.
        body.setMcc(com.zero.ta.common.util.DeviceInfo.getMcc());
        body.setMnc(com.zero.ta.common.util.DeviceInfo.getMnc());
        body.setCarrier(com.zero.ta.common.util.DeviceInfo.getCarrier());
        body.setIfidMd5(DeviceInfo.getImei());
        body.setAnid(DeviceInfo.getAndroidId());
        body.setMac(DefaultValues.getEmptyString());
        //GPS
        LocationHelper gpsTracker = new LocationHelper();
        // Location is read from a new LocationHelper on each build and narrowed to float.
        body.setLat((float) gpsTracker.getLatitude());
        body.setLon((float) gpsTracker.getLongitude());
        body.setAccuracy(gpsTracker.getAccu());
        //  1 go device ; 0 not go device;
        body.setAndroidLite(SystemUtil.isGoDevice ? 1 : 0);
        //  1 Lite mode ; 0 normal mode;
        body.setSdkLite(SystemUtil.isLiteMode ? 1 : 0);
        // Overwrites the static string on every call; buildRequestBody reads it right after.
        requestBodyJson = JsonUtil.toJson(body);
    }

    @Override
    protected void executeRequest() {
        try {
            String content = buildRequestBody();
            AdLogUtil.Log().d("AdServerRequest", "content= " + content.trim());
            // With an empty URL nothing is sent and the callback is never called.
            if (!TextUtils.isEmpty(getUrl())) {
                // The connect and read timeouts are each 15,000 ms, that is 15 seconds.
                HttpFactory.newCacheProvider()
                        .debug(TAdManager.isDebug())
                        .content(content)
                        .addHeader("User-Agent", UserAgentUtils.getUserAgent())
                        .connectTimeout(15000)
                        .readTimeout(15000)
                        .url(getUrl())
                        .build()
                        .execute(new AsyncResponseHandler(true) {
                            @Override
                            public void onSuccess(int statusCode, String response) {
                                AdLogUtil.Log().d("AdServerRequest", "status code:=" + statusCode + "  response =" + response);

                                // An empty body counts as a failure; the String overload in
                                // ServerCallback turns the code and message into a TAdErrorCode.
                                if (!TextUtils.isEmpty(response)) {
                                    if (callback != null)
                                        callback.onServerRequestSuccess(statusCode, response);
                                } else {
                                    if (callback != null)
                                        callback.onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR.getErrorCode()
                                                , TAdErrorCode.RESPONSE_ERROR.getErrorMessage(), null);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String response, Throwable error) {
                                AdLogUtil.Log().e("AdServerRequest", "error code:=" + statusCode + " error message=" + response);
                                if (callback != null)
                                    callback.onServerRequestFailure(statusCode, response, error);
                            }
                        });
            }
        } catch (Exception e) {
            AdLogUtil.Log().e("AdServerRequest", e.getMessage());
            // Covers exceptions thrown while building the body or setting up the call, not HTTP
            // errors, which arrive in onFailure.
            if (callback != null)
                callback.onServerRequestFailure(TAdErrorCode.HTTP_FRAME_ERROR);
        }
    }

    /**
     * Returns "" if requestBodyJson cannot be parsed, and that empty content is still sent. slotid
     * is the BaseRequest value, which is "0" unless setSlotId was called.
     */
    protected String buildRequestBody() {
        bakeRequestBody();
        try {
            // gaid is looked up on each request and is not part of the shared baked string.
            return new JSONObject(requestBodyJson).put("slotid", slotId).put("gaid", DeviceInfo.getAdvertisingId()).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
