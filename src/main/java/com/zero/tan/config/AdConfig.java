/*
 * Fetches the media configuration and stores its parts in the "ta_sdk_tan" preferences, which the
 * other two methods read back. requestMediaConfig writes the success time that isExpires compares
 * against and the comma-separated "keywords" string that isSensitive matches. Until one response
 * is stored, the config counts as stale and no text counts as sensitive.
 */
package com.zero.tan.config;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.util.SpUtils;
import com.zero.ta.common.error.AdError;
import com.zero.ta.common.callback2.JsonCallback;
import com.zero.ta.common.util.Loggers;
import com.zero.tan.data.remote.bean.MediaConfig;
import com.zero.tan.data.remote.request.MediaConfigRequest;

public class AdConfig {

  public static void requestMediaConfig() {

    // isClosed is also true before SdkConfig.init, so nothing is requested then.
    if (com.zero.tan.config.SdkConfig.isClosed()) {
      Loggers.tanLogger.d("SSP AAR closed media config");
      return;
    }
    Loggers.tanLogger.d("mediaConfigRequest() be called");
    MediaConfigRequest mediaConfigRequest =
        new MediaConfigRequest().setListener(new JsonCallback<MediaConfig>() {
          @Override protected void onDataLoaded(int what, MediaConfig obj) {
            if (obj == null) {
              return;
            }
            Loggers.tanLogger.d("MediaConfig is+" + obj.toString());
            // Only a suc of 1 refreshes the timestamp and ad flag; the ad switches and keywords
            // below are stored from any non-null response.
            if (obj.getSuc() == 1) {

              // 缓存时间戳用于过期判断
              SpUtils.getInstance("ta_sdk_tan")
                  .putLong("config_last_time", System.currentTimeMillis());
              SpUtils.getInstance("ta_sdk_tan")
                  .putInt("ad_flag", obj.getAdFlag());
            }
            if (obj.getData() == null) {
              return;
            }
            if (obj.getData().getAd_config() != null) {
              SpUtils.getInstance("ta_sdk_tan")
                  .putInt("fan", obj.getData().getAd_config().getFan());
              SpUtils.getInstance("ta_sdk_tan")
                  .putInt("admob", obj.getData().getAd_config().getAdmob());
              SpUtils.getInstance("ta_sdk_tan")
                  .putInt("self", obj.getData().getAd_config().getSelf());
            }
            if (obj.getData().getMsg() == null) {
              return;
            }
            // The first entry whose field for this device's brand is non-empty stores it and
            // returns. An "other" value is stored without returning, so later entries can
            // overwrite it. Example: [other="a", brand="b"] on a matching device ends with "b";
            // with no brand match, the last non-empty other wins.
            for (int i = 0; i < obj.getData().getMsg().size(); i++) {
              MediaConfig.AdMsg admsg = obj.getData().getMsg().get(i);
              if (admsg == null) {
                continue;
              }
              // The brand is lowercased, trimmed and matched by substring, so any brand string
              // containing the name counts.
              if (!TextUtils.isEmpty(admsg.getItel())
                  && Build.BRAND.toLowerCase().trim().contains("itel")) {
                SpUtils.getInstance("ta_sdk_tan")
                    .putString("keywords", admsg.getItel());
                return;
              } else if (!TextUtils.isEmpty(admsg.getInfinix())
                  && Build.BRAND.toLowerCase().trim().contains("infinix")) {
                SpUtils.getInstance("ta_sdk_tan")
                    .putString("keywords", admsg.getInfinix());
                return;
              } else if (!TextUtils.isEmpty(admsg.getTecno())
                  && Build.BRAND.toLowerCase().trim().contains("tecno")) {
                SpUtils.getInstance("ta_sdk_tan")
                    .putString("keywords", admsg.getTecno());
                return;
              } else if (!TextUtils.isEmpty(admsg.getOther())) {
                SpUtils.getInstance("ta_sdk_tan")
                    .putString("keywords", admsg.getOther());
              }
            }
          }

          @Override protected void onError(AdError error) {
            Loggers.tanLogger.e(error.getErrorMessage());
          }
        });
    mediaConfigRequest.setHttpParams(mediaConfigRequest.getDefaultParams());
    mediaConfigRequest.loadAd();

  }

  /**
   * Stale when more than config_update_time minutes (default 60) have passed since the last
   * success; 60 gives 3,600,000 ms. With no stored success time the value read is 0, so the result
   * is true.
   */
  public static boolean isExpires() {
    long offset = SpUtils.getInstance("ta_sdk_tan")
        .getLong("config_update_time", 60) * 60 * 1000;
    return System.currentTimeMillis() - SpUtils.getInstance("ta_sdk_tan")
        .getLong("config_last_time", 0) > offset;
  }

  /**
   * True when any stored keyword, trimmed and lowercased, occurs in the trimmed, lowercased text.
   * Example: with stored "Casino, bet" and text "Best Bets", " bet" becomes "bet", which is found
   * in "best bets". Empty text or no stored keywords give false.
   */
  public static boolean isSensitive(String keyword) {
    if (TextUtils.isEmpty(keyword)) {
      return false;
    }
    String keywordList = SpUtils.getInstance("ta_sdk_tan")
        .getString("keywords", "");
    Loggers.tanLogger.d("Sensitive keywords is:=" + keywordList);

    if (keywordList.length() <= 0) {
      Loggers.tanLogger.d("sensitive check is pass");
      return false;
    }
    String[] words = keywordList.split(",");
    if (words.length <= 0) {
      Loggers.tanLogger.d("sensitive check is pass");
      return false;
    } else {
      for (String word : words) {
        if (!TextUtils.isEmpty(word) && keyword.toLowerCase()
            .trim()
            .contains(word.toLowerCase().trim())) {
          Loggers.tanLogger.e("is sensitive ,word is: " + word);
          Loggers.tanLogger.e("is sensitive ,content is: " + keyword);
          return true;
        }
      }
      Loggers.tanLogger.d("sensitive check is pass");
      return false;
    }
  }
}
