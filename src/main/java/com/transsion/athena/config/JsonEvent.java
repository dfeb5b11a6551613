/*
 * Builds one JSON object through JsonFiller callbacks, then on flush hands its text to the
 * UploadPolicy along with the current category and priority. Repeated fill calls add to the same
 * object until a flush succeeds. Priority stays -1 until setPriority is called.
 */
package com.transsion.athena.config;

import android.util.Log;

import com.transsion.athena.config.storage.UploadPolicy;
import com.transsion.athena.entry.event.JsonFiller;
import com.transsion.athena.util.NetworkUtils;

import org.json.JSONObject;

public class JsonEvent {

    private static final String TAG = "com.transsion.athena.d.e";

    private JSONObject json;
    private UploadPolicy store;
    private int category;
    private int priority = -1;

    public JsonEvent(UploadPolicy store) {
        this.store = store;
    }

    /**
     * Call {@link JsonFiller} to fill the data field.
     */
    public final void fill(JsonFiller filler) {
        // The object is created lazily, so fill may be called several times before flush.
        if (json == null) {
            json = new JSONObject();
        }
        filler.fillJson(json);
    }

    /**
     * 结束对json的构造,开始序列化
     */
    public final void flush() {
        // Calling flush before any fill does nothing.
        if (json != null) {
            try {
                String endJson = json.toString();

                store.checkStreamAllowed(endJson, category, priority);

                NetworkUtils.logger.debug("endJson:" + endJson);
                Config.getLogger().onEvent(category, 201, "endJson:"+category);
                // The object is cleared only after the store call returns. If it throws, the
                // fields are kept and a later flush sends them again, along with any added in
                // between.
                json = null;
            } catch (Exception e) {
                NetworkUtils.logger.error(Log.getStackTraceString(e));
            }
        }
    }

    public final boolean isReady() {
        return store.submitRecords(category);
    }

    /**
     * Set priority for current upload.
     */
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setCategory(int category) {
        this.category = category;
    }
    public final int getCategory() { return category; }
}
