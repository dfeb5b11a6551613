/*
 * Delayed task that sends one device-description event under appId 2 through the singleton's
 * emitter. The event holds the country code, GMT offset, channel, OS release, model, brand and
 * Android ID.
 */
package com.transsion.track;

import android.os.Build;

import com.transsion.athena.config.Config;
import com.transsion.athena.entry.config.ConfigSettings;
import com.transsion.athena.util.NetworkUtils;
import com.transsion.core.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfoReporter implements Runnable {

    @Override
    public final void run() {
        // A send marks debug, so when isOnce is set, later runs skip the report; when isOnce is
        // unset, it sends whenever reporting is enabled.
        if (Config.reportAll && (!ConfigSettings.getInstance().isOnce() || !ConfigSettings.getInstance().isDebug())) {
            try {
                JSONObject object = new JSONObject();
                object.put("mcc", DeviceStatus.getMcc());
                object.put("cl", NetworkUtils.getGmtOffset());
                object.put("cn", Config.getReferrer());
                object.put("aver", Build.VERSION.RELEASE);
                object.put("model", Build.MODEL);
                object.put("brand", Build.BRAND);
                object.put("aid", DeviceInfo.getAndroidId());
                // This relies on AthenaTracker.instance, which getInstance assigns before it posts
                // this task.
                AthenaTracker.instance.getEmitter().sendEvent("device", object, 2);
                ConfigSettings.getInstance().setDebug(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
