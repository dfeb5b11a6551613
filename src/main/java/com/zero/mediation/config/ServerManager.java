/*
 * Holds the process-wide app mode and maps it to the configuration URL and the ad server base URL;
 * setting the mode also switches the ad source manager's test mode.
 */
package com.zero.mediation.config;

import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.util.AdSourceManager;

/**
 * Environment Config
 */

public class ServerManager {
    /**
     * release or test mode flag.
     */
    public static final int APP_RELEASE = 0x0;
    public static final int TEST = 0x1;
    private static String TAG = ServerManager.class.getSimpleName();
    /**
     * Defaults to release until setAppModle is called.
     */
    private static int appMode = APP_RELEASE;

    public static int getAppModle() {
        return appMode;
    }

    public static void setAppModle(int mode) {
        appMode = mode;
        // Any value other than TEST, such as 5, turns test mode off, and in both getters it falls
        // through default to the release URL.
        if (mode == ServerManager.TEST) {
            //test mode
            AdSourceManager.getInstance().setTestMode(true);

        } else {
            //release mode
            AdSourceManager.getInstance().setTestMode(false);
        }
        AdLogUtil.Log().d(TAG, "app mode is " + appMode);
    }

    /**
     * Return the Address of the configuration file
     */
    public static String getMediaConfigUrl() {
        switch (getAppModle()) {
            case ServerManager.APP_RELEASE:
                return "https://config.ads.example/common/conf/v1/ssp/ad";

            case ServerManager.TEST:
                return "https://config-test.ads.example/common/conf/v1/ssp/ad";
            default:
                return "https://config.ads.example/common/conf/v1/ssp/ad";
        }
    }

    /**
     * Return the Ad request address
     */
    public static String getServerUrl() {
        switch (getAppModle()) {

            case ServerManager.APP_RELEASE:
                return "https://api.ads.example";
            case ServerManager.TEST:
                // The test ad server uses plain HTTP on an explicit port, unlike the other URLs.
                return "http://test.ads.example:90";
            default:
                return "https://api.ads.example";
        }
    }
}
