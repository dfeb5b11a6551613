/*
 * Contract for objects that add their own fields to a shared JSON object.
 */
package com.transsion.athena.entry.event;

import org.json.JSONObject;

/**
 * Writes its fields into the JSON object that JsonEvent collects.
 */
public interface JsonFiller {

    void fillJson(JSONObject jsonObject);
}
