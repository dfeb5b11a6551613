/*
 * Shared base for ad loaders that sends analytics events through AdEventReporter for one load
 * attempt: a load event, a load result, a fill and a cancel. Each report method records in step
 * how far the attempt got, so reportCancel can say which stage was interrupted.
 */
package com.zero.adx.adapter;

import com.transsion.athena.config.EventParams;
import com.zero.adx.report.AdEventReporter;

public abstract class AdRequestBase {
    protected int adType;
    /**
     * Stage reached by the last report: 1 after load start, 2 after load result, 3 after fill.
     * Subclasses also read it when a timeout fires to decide what to report.
     */
    protected int step = 1;
    protected String requestId = "";
    protected boolean requesting = true;
    protected String mPlacementId = null;
    protected long startTime = 0;

    public AdRequestBase(int type) {
        adType = type;
    }

    protected void reportLoadStart() {
        step = 1;
        AdEventReporter.reportEvent("load", AdEventReporter.buildCommonParams(mPlacementId, "", adType));
    }

    protected void reportLoadResult(int result, int reason) {
        step = 2;
        EventParams params = AdEventReporter.buildCommonParams(mPlacementId, requestId, adType);
        params.putInt("result", result);
        params.putInt("reason", reason);
        params.putLong("during", System.currentTimeMillis() - startTime);
        AdEventReporter.reportEvent("load_result", params);
    }

    protected void reportFill(int result, int reason, int icon, int image) {
        step = 3;
        EventParams params = AdEventReporter.buildCommonParams(mPlacementId, requestId, adType);
        params.putInt("result", result);
        params.putInt("reason", reason);
        params.putInt("icon", icon);
        params.putInt("image", image);
        AdEventReporter.reportEvent("fill", params);
    }

    /**
     * Does not change step, so the event carries the stage the attempt had reached when it was
     * cancelled.
     */
    protected void reportCancel() {
        EventParams params = AdEventReporter.buildCommonParams(mPlacementId, requestId, adType);
        params.putInt("step", step);
        AdEventReporter.reportEvent("cancel", params);
    }
}
