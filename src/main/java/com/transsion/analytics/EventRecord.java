/*
 * One analytics event, turned into a ContentValues row by toContentValues. The per-event fields
 * come from the constructor. appKey, pkg and version are static and shared by every record, so
 * they appear in a row only if they are set before conversion. Optional values that are empty or
 * null are left out of the row rather than stored empty.
 */
package com.transsion.analytics;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;

final class EventRecord {

    @NonNull
    String eventId;
    @NonNull
    String eventName;
    @NonNull
    String subEventName;
    @Nullable
    String count;
    long eventTime;
    @Nullable
    Map<String, Object> map;

    /**
     * Static, so a single value serves every record and is read at each toContentValues call.
     */
    static String appKey;
    static String pkg;
    static String version;

    public EventRecord(@NonNull String eventId, @NonNull String eventName, @NonNull String subEventName, @Nullable String count, long eventTime, @Nullable Map<String, Object> map) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.subEventName = subEventName;
        this.count = count;
        this.eventTime = eventTime;
        this.map = map;
    }

    ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // A fresh random UUID is made on every call, so converting the same record twice gives two
        // rows with different log ids.
        contentValues.put("log_id", UUID.randomUUID().toString());
        contentValues.put("event_id", eventId);
        contentValues.put("event", eventName);
        if (!TextUtils.isEmpty(subEventName)) {
            contentValues.put("subevent", subEventName);
        }
        if (!TextUtils.isEmpty(count)) {
            contentValues.put("count", count);
        }
        // fromMap is called twice here, once to test for null and once to build the string.
        if (ParamsUtil.fromMap(map) != null) {
            String mapToString = ParamsUtil.fromMap(map).toString();
            if (!TextUtils.isEmpty(mapToString)) {
                contentValues.put("params", mapToString);
            }
        }
        if (!TextUtils.isEmpty(appKey)) {
            contentValues.put("app_key_p", appKey);
        }
        // Unlike appKey, an empty pkg or version is still stored; only null is skipped.
        if (null != pkg) {
            contentValues.put("app_pkg", pkg);
        }
        if (null != version) {
            contentValues.put("app_version", version);
        }
        // An eventTime of 0 counts as unset and is replaced by the time of conversion, not the
        // time of construction.
        if (0 == eventTime) {
            contentValues.put("event_time", System.currentTimeMillis());
        } else {
            contentValues.put("event_time", eventTime);
        }
        return contentValues;
    }
}
