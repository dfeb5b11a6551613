/*
 * Lazily created singleton that forwards named events to the Athena tracker, mapping each known
 * event name to a numeric type.
 */
package com.zero.ta.common.util;

import com.transsion.athena.config.EventParams;
import com.zero.ta.common.adapter.data.IAthenaInterface;

public class AthenaTracker implements IAthenaInterface {
    private static AthenaTracker instance;


    public static synchronized AthenaTracker getInstance() {
        if (instance == null) {
            instance = new AthenaTracker();
        }
        return instance;
    }


    @Override
    public void track(String name, EventParams json) {

        // Names other than the three below keep type 0.
        int type = 0;
        if ("parse".equals(name)) {
            type = 10300020;
        } else if ("http_load".equals(name)) {
            type = 10300021;
        } else if ("http_res".equals(name)) {
            type = 10300022;
        }
        // The same type both selects the tracker instance and is sent with the event.
        com.transsion.track.AthenaTracker.getInstance(type).track(name, json, type);
    }
}
