/*
 * Caches one ad per key as JSON in the "ta_sdk_tan" preferences, alongside a save time under
 * "ts_"+key. getSplashItem returns the item only within 24 hours of that time, and cleanSplashItem
 * removes both entries. Failures in JSON conversion are logged and turn into no save or a null
 * result instead of an exception.
 */
package com.zero.tan.data.impl;

import android.text.TextUtils;

import com.transsion.core.util.SpUtils;
import com.transsion.json.JsonUtil;
import com.zero.ta.common.adapter.data.IAdBean;
import com.zero.ta.common.adapter.data.IDataInterface;
import com.zero.ta.common.util.Loggers;
import com.zero.tan.data.remote.bean.AdItem;

public class SplashCache implements IDataInterface.Splash{
    private static SplashCache instance;

    public synchronized static IDataInterface.Splash getInstance() {
        if (instance == null) {
            instance = new SplashCache();
        }
        return instance;
    }

    @Override public <T extends IAdBean> void saveSplashItem(String key, T splashItem) {
        if (splashItem == null) {
            Loggers.tanLogger.e("splashItem is null");
            return;
        }
        try {
            String splashItemJson = JsonUtil.toJson(splashItem);
            SpUtils.getInstance("ta_sdk_tan").putString(key, splashItemJson);
            // The time is written after the JSON, and a toJson failure skips both writes, leaving
            // any earlier item and time untouched.
            SpUtils.getInstance("ta_sdk_tan")
                .putLong("ts_" + key, System.currentTimeMillis());
            Loggers.tanLogger.d("splashitem cache success");
        } catch (Exception e) {
            e.printStackTrace();
            Loggers.tanLogger.e(e.getLocalizedMessage());
        }
    }

    @Override public <T extends IAdBean> T getSplashItem(String key) {
        long cacheTS = SpUtils.getInstance("ta_sdk_tan")
            .getLong("ts_" + key, 0);
        // A key never saved reads time 0, which counts as expired, so the call returns null before
        // any JSON lookup.
        if (isExpired(cacheTS)) {
            Loggers.tanLogger.e("ad cache is expire");
            return null;
        }
        String splashItemJson =
            SpUtils.getInstance("ta_sdk_tan").getString(key, null);
        if (TextUtils.isEmpty(splashItemJson)) {
            return null;
        }

        try {
            // Whatever type the caller asked for, the stored JSON is parsed as AdItem and cast
            // unchecked to T.
            return (T) JsonUtil.fromJson(splashItemJson, AdItem.class);
        } catch (Exception e) {
            e.printStackTrace();
            Loggers.tanLogger.e(e.getLocalizedMessage());
            return null;
        }
    }

    @Override public void cleanSplashItem(String key) {
        SpUtils.getInstance("ta_sdk_tan").remove(key);
        SpUtils.getInstance("ta_sdk_tan")
            .remove("ts_" + key);
    }

    private boolean isExpired(long ts) {
        long instval = System.currentTimeMillis() - ts;
        boolean expired = instval > 86400000L; //默认缓存时间24小时
        if (expired) {
            Loggers.tanLogger.e("ad cache is expire");
        }
        return expired;
    }
}
