package com.zero.tan.data.remote.request;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.device.DeviceInfo;
import com.transsion.http.HttpFactory;
import com.transsion.http.builder.DefaultDelivery;
import com.transsion.http.callback.AsyncResponseHandler;
import com.zero.ta.common.callback2.BaseCallback;
import com.zero.ta.common.request.BaseRequest;
import com.zero.ta.common.request.SslUtils;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.UserAgentUtils;
import com.zero.tan.config.AdConfig;
import com.zero.tan.config.SdkConfig;
import com.zero.tan.config.ServerEnv;
import com.zero.tan.data.remote.bean.request.HttpProperty;
import com.zero.tan.utils.UrlParamAppender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 请求媒体配置文件，本类实现
 */
public class MediaConfigRequest extends BaseRequest {


    private ArrayList<HttpProperty> httpParams = null;

    /**
     * 设置监听
     */

    public MediaConfigRequest setListener(BaseCallback listener) {
        this.listener = listener;
        return this;
    }


    /**
     * 获取默认请求参数
     */

    public ArrayList<HttpProperty>  getDefaultParams(){

        return buildParams("3.3.0.17", "001");
    }



    /**
     *构建请求参数
     */

    public ArrayList<HttpProperty> buildParams(String ver, String mediaId){

        ArrayList<HttpProperty> params = new ArrayList<>();
        addParam(params, "mediav", ver, "");
        addParam(params, "mediaid", mediaId, "");
        addParam(params, "lang", Locale.getDefault().getLanguage(), "");
        addParam(params, "control_params", buildControlParams(ver), "");

        return params;
    }

    /**
     * 构建url，非0模式使用测试服务器
     */

    protected String buildUrl(ArrayList<HttpProperty> httpParams) {
        if (ServerEnv.getAppModle() != 0) {
            return UrlParamAppender.appendParams("https://test3.adhost.example:2443/index.php?r=media-config/indexv1", httpParams);
        }
        return UrlParamAppender.appendParams("https://ads.adhost.example/index.php?r=media-config/indexv1", httpParams);
    }


    public MediaConfigRequest setHttpParams(ArrayList<HttpProperty> httpParams) {
        this.httpParams = httpParams;
        return this;
    }

    @Override
    protected void doRequest(){
        if (AdConfig.isExpires()) {

            String url = buildUrl(httpParams);
            Loggers.tanLogger.debug("开始请求配置文件，url:" + url);
            DefaultDelivery dd = (DefaultDelivery) HttpFactory.newDelivery()
                    .debug(SdkConfig.isDebug())
                    .url(url)
                    .sslSocketFactory(SslUtils.createSocketFactory(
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
                                    "" +
                                    ""))
                    .connectTimeout(15000)
                    .readTimeout(15000);
            ((DefaultDelivery) dd
                    .addHeader("User-Agent", UserAgentUtils.getUserAgent()))
                    .build()
                    .execute(new AsyncResponseHandler(true) {

                 @Override
                 public void onSuccess(int statusCode, String response) {
                     if (TextUtils.isEmpty(response)){
                         return;
                     }

                     if (listener != null) {
                         Loggers.tanLogger.debug("配置文件请求成功，response:" +response.trim());
                         listener.onServerRequestSuccess(statusCode, response);
                     }


                 }


                 @Override
                 public void onFailure(int errorCode, String response, Throwable err) {
                     if (listener != null) {
                         Loggers.tanLogger.error("配置文件请求错误，errorCode:"+ errorCode+ ", response:"+ response + ", throwable:"+ err.getMessage());
                         listener.onServerRequestFailure(errorCode, response, err);
                     }
                 }
             });

        } else {

            Loggers.tanLogger.debug("配置文件没有过期，不需要请求。media config time is not right now");
        }




    }



    /**
     * 组建参数 control_params = imsi前缀或者MNC号-Region|Brand|Model|IMEI|adsdk_version|os_version|advertising id
     * @param adsdkVer adsdk 版本
     */
    private static String buildControlParams(String adsdkVer) {

        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(DeviceInfo.getImsiPrefix())) {
            sb.append(DeviceInfo.getImsiPrefix());
        } else if (!TextUtils.isEmpty(DeviceInfo.getSimOperator())) {
            sb.append(DeviceInfo.getSimOperator());
        } else {
            sb.append("");
        }
        sb.append("-");
        sb.append(Locale.getDefault().getCountry());
        sb.append("|");

        try {
            sb.append(URLEncoder.encode(Build.BRAND, "utf-8"));
            sb.append("|");
            sb.append(URLEncoder.encode(Build.MODEL, "utf-8"));
            sb.append("|");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sb.append("||");
        }

        if (!TextUtils.isEmpty(DeviceInfo.getImei())) {
            sb.append(DeviceInfo.getImei());
        } else {
            sb.append("");

        }
        sb.append("|");
        if (!TextUtils.isEmpty(adsdkVer)) {
            sb.append(adsdkVer);
            sb.append("|");
        } else {
            sb.append("|");
        }
        sb.append(Build.VERSION.SDK_INT);
        sb.append("|");
        sb.append(DeviceInfo.getAdvertisingId());

        Loggers.tanLogger.debug("ControlParams =" + sb.toString());
        return sb.toString();
    }

    private void addParam(ArrayList<HttpProperty> params, String key, String value, String defaltValue) {

        if (null == params) {
            params = new ArrayList<>();
        }


        if(TextUtils.isEmpty(value)){
            value = defaltValue;
        }


        HttpProperty param = new HttpProperty(key, value);
        params.add(param);
    }


}
