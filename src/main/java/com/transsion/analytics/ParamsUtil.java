package com.transsion.analytics;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns an event's parameter map into the JSON object whose text is stored as the "params"
 * column.
 */
final class ParamsUtil {

    /** Null for a null or empty map; values that JSON cannot hold are stored as their text. */
    static JSONObject fromMap(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                Object value = JSONObject.wrap(entry.getValue());
                json.put(entry.getKey(), value != null ? value : String.valueOf(entry.getValue()));
            } catch (Exception e) {
                DebugUtil.error("ParamsUtil", "put " + entry.getKey(), e);
            }
        }
        return json;
    }
}
