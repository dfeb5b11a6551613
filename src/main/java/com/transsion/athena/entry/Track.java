/*
 * Plain holder of one event's name, JSON text, tid and flag, passed from the emitter to the
 * dispatcher.
 */
package com.transsion.athena.entry;

import org.json.JSONObject;

/**
 * One tracked event on its way from TrackEmitter to TrackDispatcher. The flag tells what
 * TrackDispatcher.save did with it: -1 rejected, 0 sent at once, 1 merged into the event cache.
 */
public final class Track {
    private String eventName;
    /**
     * Starts as an empty object, so an event sent without setJson still carries valid JSON.
     */
    private String jsonData = "{}";
    private int tid;
    private int flag;

    public final void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public final String getEventName() {
        return eventName;
    }

    public final void setJson(JSONObject json) {
        // Keeps the text as it is at call time, so later changes to the JSONObject do not reach
        // this track.
        this.jsonData = json.toString();
    }

    public final String getJsonData() {
        return jsonData;
    }

    public final void setTid(int tid) {
        this.tid = tid;
    }

    public final int getTid() {
        return tid;
    }

    public final void setFlag(int flag) {
        this.flag = flag;
    }

    public final int getFlag() {
        return flag;
    }
}
