/*
 * Keeps the fields of one load in plain instance state with no locking. start overwrites whatever
 * an earlier run left, and reset is the call that clears the placement and the start time.
 */
package com.zero.tan.control;

import com.zero.ta.common.util.Loggers;

/**
 * State of one ad load run by a service (SplashAdLoadServer): which placement it loads, since
 * when, and whether it is still running. reset clears it, start begins a run, stop ends it.
 */
public class LoadController {

    private String placementId;
    private boolean autoLoad;
    private boolean running;
    private long startTime;

    public void reset() {
        placementId = null;
        autoLoad = false;
        running = false;
        startTime = 0;
    }

    public void start(String placementId, boolean autoLoad) {
        this.placementId = placementId;
        this.autoLoad = autoLoad;
        this.running = true;
        this.startTime = System.currentTimeMillis();
        Loggers.tanLogger.debug("load start, placementId:" + placementId + ", autoLoad:" + autoLoad);
    }

    public void stop() {
        // Logs only while a run is open, so a second stop, or a stop after reset, is silent. For
        // example, a stop 1500 ms after start logs after 1500 ms.
        if (running) {
            Loggers.tanLogger.debug("load stop, placementId:" + placementId + ", after "
                    + (System.currentTimeMillis() - startTime) + " ms");
        }
        running = false;
    }
}
