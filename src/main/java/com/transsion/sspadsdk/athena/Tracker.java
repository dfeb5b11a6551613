/*
 * Routes every tracking event to two sinks: an Athena tracker created lazily on first use, and an
 * optional Firebase callback held in a public static field. track calls trackAthena and then
 * trackFirebase with the same Bundle. The Athena path copies each Bundle entry into EventParams as
 * a string, while the Firebase path gets the Bundle untouched plus the static category. All state
 * is static and shared by every caller.
 */
package com.transsion.sspadsdk.athena;

import android.os.Bundle;
import android.util.Log;

import com.transsion.athena.config.EventParams;
import com.transsion.athena.config.LogListener;
import com.transsion.track.AthenaTracker;

public class Tracker {

    public static int athenaAppId = 10320001;
    public static String firebaseCategory = "";
    private static AthenaTracker athenaTracker;
    public static TrackCallback firebaseListener;

    /**
     * Each constant pairs an event name with athenaAppId as read when the enum is first
     * initialized; assigning athenaAppId later does not change getTid() for any constant.
     */
    public enum TID {
        APP_ID("app_id", athenaAppId),
        AD_NATIVE_LOAD("ad_native_load", athenaAppId),
        AD_BANNER_LOAD("ad_banner_load", athenaAppId),
        AD_INTERSTITIAL_LOAD("ad_interstitial_load", athenaAppId),
        AD_SPLASH_LOAD("ad_splash_load", athenaAppId),
        AD_BANNER_SHOW("ad_banner_show", athenaAppId),
        AD_INTERSTITIAL_SHOW("ad_interstitial_show", athenaAppId),
        AD_NATIVE_SHOW("ad_native_show", athenaAppId),
        AD_SPLASH_SHOW("ad_splash_show", athenaAppId),
        AD_NATIVE_SCENES_SHOW("ad_native_scenes_show", athenaAppId),
        AD_NATIVE_SCENES_CLICK("ad_native_scenes_click", athenaAppId),
        AD_ERROR("ad_error", athenaAppId),
        AD_SHOW("ad_show", athenaAppId),
        AD_CLICK("ad_click", athenaAppId),
        AD_CLOSED("ad_closed", athenaAppId),
        AD_MEDIA_START("ad_media_start", athenaAppId),
        AD_MEDIA_LOAD("ad_media_load", athenaAppId),
        AD_MEDIA_ERROR("ad_media_error", athenaAppId),
        AD_TIME_OUT("ad_time_out", athenaAppId),
        AD_CLICK_TO_CLOSE("ad_click_to_close", athenaAppId),
        AD_TIME_REACH("ad_time_reach", athenaAppId),
        AD_FILL("ad_fill", athenaAppId);

        private final String name;
        private final int tid;

        TID(String name, int tid) {
            this.name = name;
            this.tid = tid;
        }

        public String getName() {
            return name;
        }

        public int getTid() {
            return tid;
        }
    }

    /**
     * 新埋点上报
     *
     * @param tid      埋点协议
     * @param eventMap 事件数据
     */
    public static void track(TID tid, Bundle eventMap) {

        trackAthena(tid, eventMap);
        trackFirebase(firebaseCategory, eventMap);
    }

    private static void trackAthena(TID tid, Bundle eventMap) {

        // The tracker is created on the first event only, using APP_ID's tid; the registered
        // LogListener ignores every callback.
        if (athenaTracker == null) {
            athenaTracker = AthenaTracker.getInstance(TID.APP_ID.getTid());
            athenaTracker.registerCallback(new LogListener() {
                @Override
                public void onEvent(int code, int extra, String message) {

                }
            });
        }
        // A null map is replaced with an empty Bundle so the event is still sent, with no
        // parameters.
        if (eventMap == null) {
            eventMap = new Bundle();
        }
        EventParams entity = new EventParams();

        for (String ket : eventMap.keySet()) {
            // Concatenation with "" turns every value into text: an int 1001 becomes "1001" and a
            // null value becomes "null".
            entity.putString(ket, eventMap.get(ket) + "");
        }
        // The event name and tid both come from the TID constant, e.g. AD_FILL sends "ad_fill"
        // with athenaAppId.
        athenaTracker.track(tid.getName(), entity, tid.getTid());
    }

    private static void trackFirebase(String category, Bundle eventMap) {

        // Firebase forwarding happens only once a listener has been assigned; the category is the
        // static firebaseCategory, which stays empty unless set.
        if (firebaseListener != null) {
            Log.e("FireBaseAnalysisUtil", "trackEventFireBase category = " + category + " bundle = " + eventMap);
            firebaseListener.onEvent(category, eventMap);
        }
    }

    public interface TrackCallback {
        public void onEvent(String category, Bundle bundle);
    }

}
