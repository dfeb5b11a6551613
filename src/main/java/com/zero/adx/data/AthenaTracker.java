/*
 * Lazily created singleton adapter that passes each track call's key and parameters unchanged to
 * AdEventReporter.reportEvent, adding no logic of its own.
 */
package com.zero.adx.data;

import com.transsion.athena.config.EventParams;
import com.zero.adx.report.AdEventReporter;
import com.zero.ta.common.adapter.data.IAthenaInterface;

public class AthenaTracker implements IAthenaInterface {

    private static AthenaTracker instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AthenaTracker getInstance() {
        if (instance == null) {
            instance = new AthenaTracker();
        }
        return instance;
    }

    @Override
    public void track(String fullKey, EventParams params) {
        AdEventReporter.reportEvent(fullKey, params);
    }
}
