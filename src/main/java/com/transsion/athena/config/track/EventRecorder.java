/*
 * Turns tracked events into stored or sent records. saveTrack merges an event's JSON into files
 * kept per tid and event name: plain values replace the fixed data, while values tagged "&add" or
 * "&append" and nested objects accumulate in the shifting data. sendTrack fills a JsonEvent with
 * device info and the event's raw JSON, then flushes. uploadCachedFiles reads back each matching
 * stored event, fills it in, deletes its files and flushes once after the loop. One DeviceInfo
 * instance is reused for every fill.
 */
package com.transsion.athena.config.track;

import android.util.Log;

import com.transsion.athena.cache2.CacheFiles;
import com.transsion.athena.config.JsonEvent;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.event.DeviceInfo;
import com.transsion.athena.entry.event.EventData;
import com.transsion.athena.util.NetworkUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventRecorder {
    private DeviceInfo deviceInfo = new DeviceInfo();

    public static void saveTrack(Track event) {
        try {
            String eventName = event.getEventName();
            JSONObject jObj = new JSONObject(event.getJsonData());
            int tid = event.getTid();
            Iterator<String> jsonKeys = jObj.keys();
            // With the track's flag at 1, the constructor loads the stored fixed and shifting
            // data, so new values merge into the shifting part. fixedJsonObject starts empty, so
            // the old fixed data is replaced by this event's plain keys.
            EventData appData = new EventData(event, eventName);
            JSONObject fixedJsonObject = new JSONObject();
            JSONObject shiftJsonObject = new JSONObject(appData.getShiftyData());

            while (jsonKeys.hasNext()) {
                String key = jsonKeys.next();
                Object v = jObj.get(key);
                // Non-string values keep this one-element array, so unless they are JSONObjects
                // they land in the fixed branch.
                String ss[] = new String[1];
                if (v.getClass().getName().contains("String")) {

                    // For example, "5&add" splits into ["5", "add"]. "a&b&c" gives three parts and
                    // the exception below, which the outer catch logs, so nothing is saved for
                    // this event.
                    ss = ((String) v).split("&");
                }
                // Each nested object is appended to an array under its key in the shifting data,
                // so every occurrence is kept.
                if (v.getClass().getName().contains("JSONObject")) {
                    JSONArray jsonArray = new JSONArray();
                    if (shiftJsonObject.has(key)) {
                        jsonArray = shiftJsonObject.getJSONArray(key);
                    }
                    jsonArray.put(v);
                    shiftJsonObject.put(key, jsonArray);
                    continue;
                }

                if (ss.length > 2) {
                    throw new IllegalArgumentException("value &  > 2");
                }
                if (ss.length == 1) {     //没有'&'

                    try {
                        fixedJsonObject.put(key, v);
                    } catch (Exception e) {
                        NetworkUtils.logger.error(Log.getStackTraceString(e));
                    }

                } else if (ss.length == 2) {
                    // With add, "5&add" and a stored 3 give 8. getLong or getJSONArray throw on a
                    // stored value of the wrong type, aborting the whole event. A suffix other
                    // than add or append is ignored.
                    if (shiftJsonObject.has(key)) {
                        if ("add".equals(ss[1])) {
                            long oldValue = shiftJsonObject.getLong(key);
                            long newValue = Long.parseLong(ss[0]) + oldValue;
                            shiftJsonObject.put(key, newValue);
                        } else if ("append".equals(ss[1])) {
                            String newValue = ss[0];
                            JSONArray jsonArray = shiftJsonObject.getJSONArray(key);
                            jsonArray.put(newValue);
                            shiftJsonObject.put(key, jsonArray);
                        }
                    } else {
                        if ("add".equals(ss[1])) {
                            shiftJsonObject.put(key, Long.parseLong(ss[0]));
                        } else if ("append".equals(ss[1])) {
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(ss[0]);
                            shiftJsonObject.put(key, jsonArray);
                        }
                    }
                }
            }
            // Both parts are written back together by save, replacing the previous files.
            appData.setFixedData(fixedJsonObject.toString());
            appData.setShiftyData(shiftJsonObject.toString());
            appData.save();
        } catch (Exception e) {
            NetworkUtils.logger.error(Log.getStackTraceString(e));
        }
    }


    /**
     * Uses the JsonEvent's category as the tid. setGaid falls back to the Android ID when the
     * advertising ID is empty.
     */
    private void fillDeviceInfo(JsonEvent jsonEvent) {
        deviceInfo.setTid(jsonEvent.getCategory());
        deviceInfo.setGaid(com.transsion.core.device.DeviceInfo.getAdvertisingId());
        jsonEvent.fill(deviceInfo);
    }

    public final void sendTrack(JsonEvent jsonEvent, Track event) {
        jsonEvent.setCategory(event.getTid());
        // Direct sends always use priority 1, whatever the tid's configured stream flag.
        jsonEvent.setPriority(1);
        fillDeviceInfo(jsonEvent);
        if (event != null) {
            EventData appData = new EventData(event, event.getEventName());
            appData.setFixedData(event.getJsonData());
            // An empty shifting string is skipped by EventData.fillJson, so only the event's own
            // JSON is filled.
            appData.setShiftyData("");
            jsonEvent.fill(appData);
        }
        jsonEvent.flush();
    }

    public final void uploadCachedFiles(JsonEvent jsonEvent) {
        // The directory comes from EventData's static field, which its constructor sets.
        List<File> files = CacheFiles.listFiles(EventData.getDataDir());
        if (files == null || files.size() == 0) {
            return;
        }

        // A file matches when its name contains the tid's decimal digits anywhere.
        String tidAndFile = jsonEvent.getCategory() + "";

        for (File f : files) {
            if (f.isFile()) {
                String fileName = f.getName();
                // Only ".event" (fixed) files drive the loop, each under 80 * 11520 = 921,600
                // bytes. The matching ".shift" file is found from the same event name.
                if (fileName.contains(tidAndFile) && fileName.endsWith("event") && f.length() < (80 * 11520)) {
                    // "12345_click.event" yields "click", the text between the first "_" and the
                    // first ".".
                    String eventName = fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf("."));
                    fillDeviceInfo(jsonEvent);
                    Track event = new Track();
                    event.setTid(jsonEvent.getCategory());
                    // Flag 1 makes EventData load both stored files for this event.
                    event.setFlag(1);

                    EventData appData = new EventData(event, eventName);
                    jsonEvent.fill(appData);

                    File fileFlag = new File(EventData.getFixedFilePath(jsonEvent.getCategory(), eventName));
                    // Both files are deleted right after filling and before the flush.
                    fileFlag.delete();

                    File shiftyFlag = new File(EventData.getShiftFilePath(jsonEvent.getCategory(), eventName));
                    shiftyFlag.delete();
                }
            }
        }
        jsonEvent.flush();
    }
}
