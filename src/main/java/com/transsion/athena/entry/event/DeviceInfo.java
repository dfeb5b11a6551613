/*
 * Adds device fields to outgoing event JSON. fillJson always writes tid and time zone offset, but
 * stops before gaid and vid when Config blocks events for that tid. setGaid substitutes the
 * Android ID when the advertising ID is null or empty.
 */
package com.transsion.athena.entry.event;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.config.Config;
import com.transsion.athena.util.NetworkUtils;

import org.json.JSONObject;

public final class DeviceInfo implements JsonFiller {

    private int tid;
    private String gaid;

    public final void setTid(int tid) {
        this.tid = tid;
    }

    @Override
    public final void fillJson(JSONObject jObj) {
        try {
            jObj.put("tid", tid);
            jObj.put("tz", NetworkUtils.getGmtOffset());
            if (Config.isEventBlocked(tid)) {
                return;
            }
            jObj.put("gaid", gaid);
            jObj.put("vid", com.transsion.core.util.AppUtils.getVid());

        } catch (Exception e) {
            // A failure part-way leaves the keys already put in place.
            NetworkUtils.logger.error(Log.getStackTraceString(e));
        }
    }

    public final void setGaid(String gaid) {
        if (TextUtils.isEmpty(gaid)) {
            this.gaid = com.transsion.core.device.DeviceInfo.getAndroidId();
        } else {
            this.gaid = gaid;
        }
    }
}
