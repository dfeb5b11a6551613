package com.zero.tan.data.remote.request;

import android.os.Looper;
import android.text.TextUtils;

import com.transsion.core.device.DeviceInfo;
import com.transsion.core.util.SpUtils;
import com.transsion.http.HttpFactory;
import com.transsion.http.callback.AsyncResponseHandler;
import com.zero.ta.common.request.BaseRequest;
import com.zero.ta.common.util.Loggers;
import com.zero.ta.common.util.UserAgentUtils;
import com.zero.tan.config.SdkConfig;
import com.zero.tan.data.remote.bean.request.HttpProperty;
import com.zero.tan.utils.UrlParamAppender;

import java.util.ArrayList;

public class OfflineCacheRequest extends BaseRequest {


    private String url="";
    private String TAG = "OfflineCacheRequest";

	private ArrayList<HttpProperty> httpParams;

	public OfflineCacheRequest setUrl(String url) {
		this.url = url;
		return this;
	}	

	public String buildUrl(ArrayList<HttpProperty> aParams) {

		this.url = UrlParamAppender.appendParams(url, aParams);
		return this.url;

	}

	public OfflineCacheRequest setHttpParams(ArrayList<HttpProperty> httpParams) {
		this.httpParams = httpParams;
		return this;
	}



	@Override
	protected void doRequest(){

        String url = buildUrl(httpParams);	
        Loggers.tanLogger.debug("url:="+url);
        HttpFactory.newDelivery()
                .debug(SdkConfig.isDebug())
                .url(url)
                .connectTimeout(15000)
                .readTimeout(15000)
                .addHeader("User-Agent", UserAgentUtils.getUserAgent())
                .build()
       
                .execute(new AsyncResponseHandler(Looper.getMainLooper()) {

                    @Override
                    public void onSuccess(int responseCode, String responseMsg) {
                        if (TextUtils.isEmpty(responseMsg)){
                            return;
                        }
                        Loggers.tanLogger.debug("response = " +responseMsg);
                        if (listener != null) {
                            listener.onServerRequestSuccess(responseCode, responseMsg);
                        }
             
                    }



                    @Override
                    public void onFailure(int errorCode, String responseMsg, Throwable err) {
                        if (listener != null) {
                            listener.onServerRequestFailure(errorCode, responseMsg, err);
                        }
                        Loggers.tanLogger.error("error statusCode:="+errorCode+" error message = " + err.getMessage());
                    }
                });
        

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
	public ArrayList<HttpProperty> getCacheParams(String offlineCache) {
		ArrayList<HttpProperty> params = new ArrayList<>();

		addParam(params, "imei", DeviceInfo.getImei(), "");
		addParam(params, "imsi", DeviceInfo.getImsiPrefix(), "");
		addParam(params, "android_id", DeviceInfo.getAndroidId(), "");

		String cacheNum =  SpUtils.getInstance("ta_sdk_tan").getString("cache_num"+offlineCache,"0");
		if(!"".equals(cacheNum.trim())){
			addParam(params, "cache_num", cacheNum, "");
		}

		return params;

	}
}
