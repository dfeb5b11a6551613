/*
 * Serialises an ad request to JSON for the POST body. A single static AdxRequestBody holds app,
 * device, screen, network, carrier, ad ID and location fields. It is filled completely on the
 * first call and reused by every later call. Later calls only overwrite the advertising ID,
 * language, connection type and impression list before serialising again.
 */
package com.zero.adx.adapter;

import com.transsion.core.util.AppUtils;
import com.transsion.core.util.DisplayUtils;
import com.transsion.json.JsonUtil;
import com.zero.adx.config.AdxSdk;
import com.zero.adx.data.bean.request.AdxImpBean;
import com.zero.adx.data.bean.request.AdxRequestBody;
import com.zero.ta.common.util.DeviceInfo;
import com.zero.ta.common.util.LocationHelper;
import com.zero.ta.common.util.NetUtils;
import com.zero.ta.common.util.UserAgentUtils;

import java.util.List;
import java.util.Locale;

class AdRequestBuilder {
    /**
     * Shared by all callers for the life of the process. Fields set only in the first branch, such
     * as location and screen size, keep their first-call values.
     */
    private static AdxRequestBody requestBody;

    /**
     * Called from NativeAdLoader's body provider with the impression list of that load.
     */
    static String buildRequestJson(List<AdxImpBean> impBeanList) {
        if (requestBody == null) {
            requestBody = new AdxRequestBody();
            requestBody.setToken(AdxSdk.getAppToken());
            requestBody.setAppId(AdxSdk.getAppId());
            requestBody.setAppver(String.valueOf(AppUtils.getVersionCode()));
            requestBody.setSdkver("2.0.1.8");
            requestBody.setUa(UserAgentUtils.getUserAgent());
            requestBody.setMake(android.os.Build.MANUFACTURER);
            requestBody.setBrand(android.os.Build.BRAND);
            requestBody.setModel(android.os.Build.MODEL);
            requestBody.setSw(DisplayUtils.getScreenWidth());
            requestBody.setSh(DisplayUtils.getScreenHeight());
            requestBody.setSd(DisplayUtils.getDensity());
            requestBody.setOs("Android");
            requestBody.setOsv(android.os.Build.VERSION.RELEASE);
            requestBody.setLang(Locale.getDefault().getLanguage());
            requestBody.setConn(NetUtils.getNetType());
            requestBody.setMcc(DeviceInfo.getMcc());
            requestBody.setMnc(DeviceInfo.getMnc());
            requestBody.setCarrier(DeviceInfo.getCarrier());
            requestBody.setGaid(com.transsion.core.device.DeviceInfo.getAdvertisingId());
            requestBody.setIfidMd5(com.transsion.core.device.DeviceInfo.getImei());
            requestBody.setAnid(com.transsion.core.device.DeviceInfo.getAndroidId());
            requestBody.setMac("");
            // Location is sampled once here, and later calls never read it again.
            LocationHelper locationHelper = new LocationHelper();
            requestBody.setLat((float) locationHelper.getLatitude());
            requestBody.setLon((float) locationHelper.getLongitude());
            requestBody.setAccuracy(locationHelper.getAccu());
            requestBody.setOsp(DeviceInfo.isGoBuild() ? 1 : 0);
            // The impression list is replaced on every call, so the JSON carries only the current
            // load's slots.
            requestBody.setImpList(impBeanList);
            return JsonUtil.toJson(requestBody);
        }
        // The body is built once; later requests only refresh the fields that can change
        requestBody.setGaid(com.transsion.core.device.DeviceInfo.getAdvertisingId());
        requestBody.setLang(Locale.getDefault().getLanguage());
        requestBody.setConn(NetUtils.getNetType());
        requestBody.setImpList(impBeanList);
        return JsonUtil.toJson(requestBody);
    }
}
