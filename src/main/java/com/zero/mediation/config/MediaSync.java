/*
 * Fetches the media configuration from the server at most once per stored interval and saves its
 * fields to shared preferences. sync first checks the network. isExpires then compares the time
 * since the last load with the stored interval in hours. Only when both pass is a
 * MediaConfigRequest sent to the URL that ServerManager picks. The callback writes the load time
 * and the interval back under the same keys that isExpires reads, so each answer or failure
 * decides when the next request may go out. Results arrive on the Looper of the thread that calls
 * sync, because the callback is built there.
 */
package com.zero.mediation.config;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.util.NetworkUtils;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.utils.AdLogUtil;
import com.zero.common.utils.SpUtil;
import com.zero.mediation.bean.MediaConfig;
import com.zero.mediation.net.callback.TypedCallback;
import com.zero.mediation.net.request.MediaConfigRequest;

public class MediaSync {

    public static void sync() {
        if (NetworkUtils.isNetworkAvailable()) {
            if (isExpires()) {
                AdLogUtil.Log().d("MediaSync", "media sync request");
                // An anonymous subclass is needed so that TypedCallback can read ConfigData from
                // its generic superclass and parse the JSON into it.
                new MediaConfigRequest().setCallback(new TypedCallback<MediaConfig.ConfigData>() {
                    @Override
                    protected void onRequestError(TAdErrorCode errorCode) {
                        // A failure still counts as a load and sets the interval to 1 hour, so any
                        // sync within the next 3,600,000 ms only logs and skips.
                        SpUtil.getInstance().putLong("config_last_load_time",
                                System.currentTimeMillis());
                        SpUtil.getInstance().putInt("config_offdur_time",
                                1);
                        AdLogUtil.Log().e("MediaSync", "error msg " + errorCode.getErrorMessage());
                    }

                    /**
                     * 处理媒体配置
                     */
                    @Override
                    protected void onDataReceived(int statusCode, MediaConfig.ConfigData data) {
                        // A null result stores nothing, not even the load time, so the next sync
                        // requests again at once.
                        if (data != null) {
                            AdLogUtil.Log().d("MediaSync", "MediaConfig is+" + data.toString());

                            SpUtil.getInstance().putLong("config_last_load_time",
                                    System.currentTimeMillis());
                            SpUtil.getInstance()
                                    .putInt("ad_flag", data.getAdFlag());

                            //更新配置请求时间间隔
                            SpUtil.getInstance().putInt("config_offdur_time",
                                    data.getOffdur());
                            //更新控制渠道广告的开关
                            if (data.getAd_config() != null) {
                                // The four channel switches change only when ad_config is present;
                                // otherwise the earlier values stay.
                                SpUtil.getInstance().putInt("fan", data.getAd_config().getFan());
                                SpUtil.getInstance().putInt("admob", data.getAd_config().getAdmob());
                                SpUtil.getInstance().putInt("tan", data.getAd_config().getTan());
                                SpUtil.getInstance().putInt("adx", data.getAd_config().getAdx());
                            }
                            //更新屏蔽关键词
                            if (data.getMsg() != null) {

                                // The keyword lists are matched against the lowercased, trimmed
                                // Build.BRAND in the order itel, infinix, tecno, and the first
                                // non-empty match is stored and ends the method. A brand match
                                // with an empty list falls through, so an itel device whose itel
                                // list is empty gets the other list. If other is empty as well,
                                // the previously stored keywords stay.
                                if (!TextUtils.isEmpty(data.getMsg().getItel())
                                        && Build.BRAND.toLowerCase().trim().contains("itel")) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", data.getMsg().getItel());
                                    return;
                                }
                                if (!TextUtils.isEmpty(data.getMsg().getInfinix())
                                        && Build.BRAND.toLowerCase().trim().contains("infinix")) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", data.getMsg().getInfinix());
                                    return;
                                }
                                if (!TextUtils.isEmpty(data.getMsg().getTecno())
                                        && Build.BRAND.toLowerCase().trim().contains("tecno")) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", data.getMsg().getTecno());
                                    return;
                                }
                                // other applies to any brand that found no stored match, with no
                                // brand check of its own.
                                if (!TextUtils.isEmpty(data.getMsg().getOther())) {
                                    AdLogUtil.Log().d("MediaSync", "band is " + Build.BRAND.toLowerCase().trim());
                                    SpUtil.getInstance().putString("sensitive_keywords", data.getMsg().getOther());
                                }
                            }
                        }
                    }
                }).setUrl(ServerManager.getMediaConfigUrl()).execute();
            } else {
                AdLogUtil.Log().d("MediaSync", "media sync is not right time");
            }
        } else {
            AdLogUtil.Log().d("MediaSync", "network error");
        }
    }

    /**
     * 判断是否到了时间，请求广告配置
     */
    private static boolean isExpires() {
        // offdur is in hours, and the 60L makes the product a long. Before any load both keys are
        // missing, so the interval and the last time are both 0 and the first call requests. With
        // offdur 2 the interval is 7,200,000 ms.
        long interval = SpUtil.getInstance().getInt("config_offdur_time", 0) * 60L * 60 * 1000;
        long lastRequestTime = SpUtil.getInstance().getLong("config_last_load_time", 0);
        return System.currentTimeMillis() - lastRequestTime > interval;
    }
}
