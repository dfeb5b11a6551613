/*
 * Sends ad telemetry through AthenaTracker under tracker 1029. reportEvent turns known event names
 * into event ids. buildCommonParams builds the shared set of parameters that callers attach to
 * their events: sdk version, placement, network type, request id, package name and ad type.
 */
package com.zero.adx.report;

import com.transsion.athena.config.EventParams;
import com.transsion.core.CoreManager;
import com.transsion.track.AthenaTracker;
import com.zero.ta.common.util.NetUtils;

public class AdEventReporter {

    /**
     * Maps event names to tracker ids. A name not listed here is sent under the tracker id 1029
     * itself.
     */
    public static void reportEvent(String eventName, EventParams params) {
        // Names are compared with equals on the literal, so matching is case-sensitive and a null
        // name falls through to the default. Example: "click" maps to 10290005.
        int eventId = 1029;
        if ("load".equals(eventName)) {
            eventId = 10290001;
        } else if ("load_result".equals(eventName)) {
            eventId = 10290002;
        } else if ("fill".equals(eventName)) {
            eventId = 10290003;
        } else if ("imp".equals(eventName)) {
            eventId = 10290004;
        } else if ("click".equals(eventName)) {
            eventId = 10290005;
        } else if ("close".equals(eventName)) {
            eventId = 10290006;
        } else if ("img_download".equals(eventName)) {
            eventId = 10290008;
        } else if ("landing".equals(eventName)) {
            eventId = 10290009;
        } else if ("cancel".equals(eventName)) {
            eventId = 10290010;
        }
        AthenaTracker.getInstance(1029).track(eventName, params, eventId);
    }

    /**
     * The sdk version is a fixed string, not read at runtime. The package name comes from
     * CoreManager.getContext(), and the network type is read at the moment the params are built.
     */
    public static EventParams buildCommonParams(String placementId, String requestId, int adType) {
        EventParams params = new EventParams();
        params.putString("sdk_v", "2.0.1.8");
        params.putString("pid", placementId);
        params.putInt("net_type", NetUtils.getNetType());
        params.putString("rid", requestId);
        params.putString("pkg", CoreManager.getContext().getPackageName());
        params.putInt("ad_type", adType);
        return params;
    }
}
