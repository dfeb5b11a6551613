/*
 * Forwards SDK events to the tracking library, turning each event name into a numeric id that both
 * selects the tracker instance and is sent with the event.
 */
package com.zero.tan.data.impl;

import com.transsion.athena.config.EventParams;
import com.zero.ta.common.adapter.data.IAthenaInterface;

public class TanAthenaTracker implements IAthenaInterface {

    private static TanAthenaTracker instance;

    public synchronized static TanAthenaTracker getInstance() {
        if (instance == null) {
            instance = new TanAthenaTracker();
        }
        return instance;
    }

    /**
     * Each known event name maps to its own id. Any other name is sent under the TAN app id 1030
     * (see SdkConfig.init); the same id also picks the tracker instance.
     */
    @Override public void track(String eventName, EventParams extras) {
        // Ids run from 10300001 to 10300010 in the order of the checks below. Matching is exact
        // and case-sensitive, so "Load" falls to 1030.
        int eventId = 1030;
        if ("load".equals(eventName)) {
            eventId = 10300001;
        } else if ("load_result".equals(eventName)) {
            eventId = 10300002;
        } else if ("fill".equals(eventName)) {
            eventId = 10300003;
        } else if ("imp".equals(eventName)) {
            eventId = 10300004;
        } else if ("click".equals(eventName)) {
            eventId = 10300005;
        } else if ("close".equals(eventName)) {
            eventId = 10300006;
        } else if ("img_download".equals(eventName)) {
            eventId = 10300007;
        } else if ("landing".equals(eventName)) {
            eventId = 10300008;
        } else if ("click_to_gp".equals(eventName)) {
            eventId = 10300009;
        }else if ("cancel".equals(eventName)) {
            eventId = 10300010;
        }

        // Example: "imp" gives 10300004, so the instance for 10300004 tracks it with that same id.
        com.transsion.track.AthenaTracker.getInstance(eventId)
            .track(eventName, extras, eventId);
    }
}
