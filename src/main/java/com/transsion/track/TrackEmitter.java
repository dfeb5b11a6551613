/*
 * Turns an event name and JSON payload into a Track that carries the appId, and enqueues it on a
 * TrackQueue. AthenaTracker and DeviceInfoReporter both send through it, and flushIfOnline reaches
 * the queue via getSink.
 */
package com.transsion.track;

import com.transsion.athena.config.Config;
import com.transsion.athena.entry.Track;

import org.json.JSONException;
import org.json.JSONObject;

class TrackEmitter {
    private static final String TAG = "com.transsion.b.c";

    private TrackQueue sink;

    /**
     * A null queue leaves sink null; after that, every sendEvent is dropped and logged with code
     * 202.
     */
    public TrackEmitter(TrackQueue sink) {
        if (sink != null) {
            this.sink = sink;
        }
    }

    /**
     * Send the track event.
     *
     * @param eventName   The name of the event
     * @param eventParams The json of the event
     */
    public final void sendEvent(String eventName, JSONObject eventParams, int appId) {
        if (this.sink != null) {
            Track track = new Track();
            track.setEventName(eventName);
            try {
                // The caller's object is changed in place: ts and event are added, overwriting any
                // existing keys with those names.
                eventParams.put("ts", System.currentTimeMillis());
                eventParams.put("event", eventName);
                // The session id is attached only when events for this appId are not blocked and
                // debug mode is off.
                if (!Config.isEventBlocked(appId) && !Config.isDebugEnabled()) {
                    eventParams.put("scode", Config.getSessionId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            track.setJson(eventParams);
            track.setTid(appId);
            // Code 122 is reported before enqueueing, so it marks the handoff, not delivery.
            Config.getLogger().onEvent(track.getTid(), 122, "tid:"+track.getTid());
            this.sink.enqueueTrack(track);
        } else {
            Config.getLogger().onEvent(appId, 202, "appId:"+appId);
        }
    }

    /**
     * Get the sink of current emitter.
     *
     * @return The sink
     */
    public final TrackQueue getSink() {
        return this.sink;
    }
}
