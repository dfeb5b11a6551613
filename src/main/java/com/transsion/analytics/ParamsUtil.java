/*
 * Builds an analytics event's JSON parameters from a map, giving null when there is nothing to
 * store.
 */
package com.transsion.analytics;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns an event's parameter map into the JSON object whose text is stored as the "params"
 * column.
 */
final class ParamsUtil {

    /** Null for a null or empty map. */
    static JSONObject fromMap(Map<String, Object> map) {
        return map == null || map.isEmpty() ? null : new JSONObject(map);
    }
}
