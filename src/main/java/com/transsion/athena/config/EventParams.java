/*
 * Collects event parameters into one private JSONObject. Every put and add method goes through put
 * and returns this for chaining, and toJson hands out a copy.
 */
package com.transsion.athena.config;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of one tracked event, built by chained put/add calls and handed to
 * AthenaTracker.track, which sends them as JSON.
 */
public class EventParams {
    private final JSONObject json = new JSONObject();

    public EventParams() {
    }

    /**
     * Takes every value of the bundle; a null bundle gives no parameters.
     */
    public EventParams(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // JSONObject.wrap converts bundle values such as arrays, collections and maps into
                // JSON forms before they are stored.
                put(key, JSONObject.wrap(bundle.get(key)));
            }
        }
    }

    public EventParams putString(String key, String value) {
        return put(key, value);
    }

    public EventParams putInt(String key, int value) {
        return put(key, value);
    }

    public EventParams putLong(String key, long value) {
        return put(key, value);
    }

    public EventParams putFloat(String key, float value) {
        return put(key, value);
    }

    public EventParams addString(String key, String value) {
        return put(key, value);
    }

    public EventParams addInt(String key, int value) {
        return put(key, value);
    }

    /**
     * A repeated key replaces its earlier value. When org.json rejects a value, such as a NaN or
     * infinite number from putFloat, put only prints a stack trace and leaves the key as it was,
     * so the chain goes on.
     */
    private EventParams put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A new object each call, so the fields the tracker adds do not stay in these params.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
