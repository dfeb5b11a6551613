/*
 * Forwards events to the AthenaTracker instance that matches the given id.
 */
package com.zero.common.event;

import com.transsion.athena.config.EventParams;
import com.transsion.track.AthenaTracker;

public class AthenaEventTrack implements ITrack {

    public static void track(String event, EventParams params, int athenaId) {
        AthenaTracker.getInstance(athenaId).track(event, params, athenaId);
    }

    /**
     * Drops the event when params is null; the static track method has no such check.
     */
    @Override
    public void logEvent(String event, EventParams params, int athenaId) {
        if (params != null) {
            AthenaTracker.getInstance(athenaId).track(event, params, athenaId);
        }
    }
}
