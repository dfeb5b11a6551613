/*
 * Holds one event's data for a tid as two JSON strings: fixed data, replaced by plain values, and
 * shifting data, which accumulates. Files live in a per-app-version directory under the app's
 * files dir, named "tid_event.event" and "tid_event.shift", and are read and written through
 * FileCrypto. The constructor loads both files when the track's flag is 1 and otherwise starts
 * from "{}". save writes both back, and fillJson merges the event name, fixed keys and shifting
 * keys into an outgoing JSON object.
 */
package com.transsion.athena.entry.event;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.config.Config;
import com.transsion.athena.cache.FileCrypto;
import com.transsion.athena.entry.Track;
import com.transsion.athena.util.NetworkUtils;
import com.transsion.core.CoreManager;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public final class EventData implements JsonFiller {
    /**
     * Static and reassigned by every constructor, so the static path helpers use the last value
     * set; it is null until the first instance exists.
     */
    private static String dataDir;
    private int tid;
    private String eventName;
    private String fixedData = "{}";
    private String shiftyData = "{}";

    public EventData(Track event, String EventName) {
        this.tid = event.getTid();
        this.eventName = EventName;
        // The path ends with a separator, so the helpers can append file names directly.
        dataDir = CoreManager.getContext().getFilesDir() + File.separator + Config.appVersion + File.separator;

        File dir = new File(dataDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (event.getFlag() == 1) {
            int tid = this.tid;

            fixedData = FileCrypto.readDecrypted(
                    new File(getFixedFilePath(tid, EventName)));
            // An empty or null read falls back to "{}" so later JSONObject parsing succeeds.
            if (TextUtils.isEmpty(fixedData)) {
                fixedData = "{}";
            }

            shiftyData = FileCrypto.readDecrypted(
                    new File(getShiftFilePath(tid, EventName)));
            if (TextUtils.isEmpty(shiftyData)) {
                shiftyData = "{}";
            }
        }
    }

    public static String getDataDir() {
        return dataDir;
    }

    public static String getFixedFilePath(int tid, String EventName) {
        // Tid 12345 and event "click" give "12345_click.event". Locale.ENGLISH keeps the digits
        // ASCII.
        return dataDir + String.format(Locale.ENGLISH, "%d_%s.event", tid, EventName);
    }

    public static String getShiftFilePath(int tid, String EventName) {
        return dataDir + String.format(Locale.ENGLISH, "%d_%s.shift", tid, EventName);
    }

    public final void save() {
        FileCrypto.saveEncrypted(getFixedFilePath(tid, eventName), fixedData);
        FileCrypto.saveEncrypted(getShiftFilePath(tid, eventName), shiftyData);
    }

    @Override
    public final String toString() {
        return "AppData{"
                + ", eventName='" + eventName + '\''
                + ", fixedData='" + fixedData + '\''
                + ", shiftyData='" + shiftyData + '\''
                + '}';
    }

    @Override
    public final void fillJson(JSONObject jsonObject) {
        try {
            jsonObject.put("event", eventName);
            // Fixed keys are put first and shifting keys after, so a key present in both ends with
            // the shifting value. A data key named "event" replaces the event name.
            if ((fixedData != null) && !TextUtils.isEmpty(fixedData)) {
                JSONObject fixedJson = new JSONObject(fixedData);
                for (Iterator<String> it = fixedJson.keys(); it.hasNext();) {
                    String key = it.next();
                    jsonObject.put(key, fixedJson.get(key));
                }
            }


            // An empty shifting string, as sendTrack sets, is skipped here.
            if ((shiftyData != null) && !TextUtils.isEmpty(shiftyData)) {
                JSONObject shiftyJson = new JSONObject(shiftyData);
                for (Iterator<String> it = shiftyJson.keys(); it.hasNext();) {
                    String key = it.next();
                    jsonObject.put(key, shiftyJson.get(key));
                }
            }
        } catch (Exception e) {
            // On a parse failure the keys already put stay in the outgoing object.
            NetworkUtils.logger.error("buildJson error:" + e.getMessage());
            NetworkUtils.logger.error(Log.getStackTraceString(e));
        }
    }

    public final void setFixedData(String fixedData) {
        this.fixedData = fixedData;
    }

    public final String getShiftyData() {
        return shiftyData;
    }

    public final void setShiftyData(String shiftyData) {
        this.shiftyData = shiftyData;
    }
}
