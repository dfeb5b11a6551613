/*
 * Persists splash ads as JSON strings in the AdxStore key-value store, keyed by request id, and
 * rebuilds them as AdBean on read; callers reach it through a lazily created singleton.
 */
package com.zero.adx.data;

import android.text.TextUtils;

import com.transsion.json.JsonUtil;
import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.preload.AdxStore;
import com.zero.ta.common.adapter.data.IAdBean;
import com.zero.ta.common.adapter.data.IDataInterface;
import com.zero.ta.common.util.Loggers;

public class SplashCache implements IDataInterface.Splash {

    private static SplashCache instance;

    public static synchronized IDataInterface.Splash getInstance() {
        if (instance == null) {
            instance = new SplashCache();
        }
        return instance;
    }

    @Override
    public <T extends IAdBean> void saveSplashItem(String rid, T adItem) {
        if (adItem == null) {
            Loggers.adxLogger.error("splashItem is null");
            return;
        }
        try {
            // Serialization or store errors are caught and only logged, so the caller gets no
            // signal that nothing was saved.
            String adItemJson = JsonUtil.toJson(adItem);
            AdxStore.getStore().putString(rid, adItemJson);
            Loggers.adxLogger.info("splashitem cache success");
        } catch (Exception e) {
            e.printStackTrace();
            Loggers.adxLogger.error(e.getLocalizedMessage());
        }
    }

    @Override
    public <T extends IAdBean> T getSplashItem(String rid) {
        // A missing key returns the null default, which TextUtils.isEmpty treats like an empty
        // string, so both cases return null.
        String itemStr = AdxStore.getStore().getString(rid, null);
        if (TextUtils.isEmpty(itemStr)) {
            return null;
        }
        try {
            // The JSON is always parsed as AdBean, whatever T the caller names; the cast is
            // unchecked, so a mismatch surfaces at the caller's assignment rather than here.
            return (T) JsonUtil.fromJson(itemStr, AdBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            Loggers.adxLogger.error(e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public void cleanSplashItem(String rid) {
    }
}
