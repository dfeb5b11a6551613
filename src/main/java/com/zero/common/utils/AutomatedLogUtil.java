/*
 * Writes automation trace records as debug lines under the tag automated_log, with the constants
 * here as header and action names. A dollar sign precedes each field, so
 * AutomatedRecord("automated", "Show", "banner", "x") logs "$automated$Show$banner$x". Output
 * appears only when AdLogUtil debug logging is on.
 */
package com.zero.common.utils;

public class AutomatedLogUtil {

    public static final String DEFAULT_HEADER_AUTOMATED = "automated";
    public static final String DEFAULT_SPACER = "$";
    private static final String TAG = "automated_log";

    public static final String LOAD_AD = "LoadAd";
    public static final String LOADED = "Loaded";
    public static final String IMPRESSION = "Impression";
    public static final String SHOW = "Show";
    public static final String CLICK = "Click";
    public static final String CLOSED = "Closed";

    public static void AutomatedRecord(String header, String actionInfo, String adType, String data) {
        AdLogUtil.Log().d(TAG, DEFAULT_SPACER + header + DEFAULT_SPACER + actionInfo + DEFAULT_SPACER
                + adType + DEFAULT_SPACER + data);
    }
}
