/*
 * Keeps the single AdConfig handed to init in a static field and exposes its values to the rest of
 * the SDK. init must run on the main thread and acts only once. It stores the config, sets log
 * debugging, sets Constants.LITE to false and starts the tracker with the config's debug and track
 * flags. It then initializes the ad source manager, copies the attribution flag and starts the
 * config data server. Before init the getters return defaults, and setDebug and enableTrack do
 * nothing. AdConfigBuilder collects values and rejects empty tokens, and AdConfig copies them at
 * construction.
 */
package com.zero.mediation.config;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.core.CoreManager;
import com.transsion.track.AthenaTracker;
import com.zero.common.constant.Constants;
import com.zero.common.event.EventTrack;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.config2.ConfigDataServer;
import com.zero.mediation.util.AdConfigUtil;
import com.zero.mediation.util.AdSourceManager;

public final class TAdManager {

    /**
     * Null until init. After that only isDebug and gdprEnabled change, through setDebug and
     * enableTrack.
     */
    private static AdConfig appConfig;

    public static String getAppToken() {
        // Before init the token is "" and the app id is -1, and AdServerRequest sends these values
        // as they are.
        return appConfig != null ? appConfig.appToken : "";
    }

    public static int getAppId() {
        return appConfig != null ? appConfig.appId : -1;
    }

    public static boolean isDebug() {
        return appConfig != null && appConfig.isDebug;
    }

    public static void setDebug(boolean isDebug) {
        if (appConfig != null) {
            appConfig.isDebug = isDebug;
            AdLogUtil.Log().setIsDebug(appConfig.isDebug);
        }
    }

    /**
     * Stores the flag in gdprEnabled, the same field that the builder's enableTrack fills, and
     * turns the tracker on or off right away; before init the call is ignored.
     */
    public static void enableTrack(boolean enabled) {
        if (appConfig != null) {
            appConfig.gdprEnabled = enabled;
            AthenaTracker.setEnabled(enabled);
        }
    }

    /**
     * Initialize
     */
    public static void init(@NonNull AdConfig config) {
        // The thread check comes before the init check, so even a repeated call from a background
        // thread throws IllegalStateException.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("only can call in main thread");
        // A later config is dropped entirely, including its debug and track flags; setDebug and
        // enableTrack are the way to change those.
        if (appConfig != null) {
            //Initialized, no second.
            return;
        }
        appConfig = config;
        AdLogUtil.Log().setIsDebug(appConfig.isDebug);
        //ADS init
        Constants.LITE = false;
        AthenaTracker.init(
                CoreManager.getContext(),
                "SSP",
                1026,
                config.isDebug);
        // Tracker debug output is only switched on here and is never switched off explicitly.
        if (config.isDebug) {
            AthenaTracker.setDebugEnabled(config.isDebug);
        }
        AthenaTracker.setEnabled(config.gdprEnabled);
        AdSourceManager.getInstance().init(CoreManager.getContext(), appConfig);
        AdConfigUtil.adAttrShow = config.adAttrShow;
        ConfigDataServer.getInstance().start();
    }

    /**
     * SSP AD event Track.
     * @param eventTrack Listener.
     */
    public static void setAdEventTrack(EventTrack.CustomEventTrack eventTrack) {
        EventTrack.getInstance().setCustomEventTrack(eventTrack);
    }


    /**
     * The private fields are written only in the constructor and, from TAdManager, by setDebug and
     * enableTrack.
     */
    public static final class AdConfig {

        private String appToken = "";
        private boolean isDebug = false;
        private int appId = -1;
        private String adxToken = "";
        private int adxAppId = -1;
        private boolean adAttrShow;
        private boolean gdprEnabled;

        public AdConfig(AdConfigBuilder builder) {
            this.appToken = builder.getAppToken();
            this.isDebug = builder.isDebug();
            this.appId = builder.getAppId();
            this.adxAppId = builder.getAdxAppId();
            this.adxToken = builder.getAdxToken();
            // testDevice is declared further down with = false, but field initializers run before
            // the constructor body, so the builder's value is the one kept.
            this.testDevice = builder.testDevice;
            this.adAttrShow = builder.adAttrShow;
            this.gdprEnabled = builder.trackEnabled;
        }

        public String getAppToken() {
            return appToken;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public int getAppId() {
            return appId;
        }

        public String getAdxToken() {
            return adxToken;
        }

        public int getAdxAppId() {
            return adxAppId;
        }

        private boolean testDevice = false;


        public boolean isTestDevice() {
            return testDevice;
        }

        public boolean isAdAttrShow() {
            return adAttrShow;
        }

        public boolean isEnableGDPR() {
            return gdprEnabled;
        }
    }

    /**
     * Unset values default to an empty token, an id of -1 and flags off, except adAttrShow and
     * tracking, which start on.
     */
    public static final class AdConfigBuilder {

        private String appToken = "";
        private int appId = -1;
        private String adxToken = "";
        private int adxAppId = -1;
        private boolean isDebug = false;
        private boolean testDevice = false;
        private boolean adAttrShow = true;
        private boolean trackEnabled = true;

        public String getAppToken() {
            return appToken;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public AdConfigBuilder setDebug(boolean debugEnable) {
            isDebug = debugEnable;
            return this;
        }

        public AdConfigBuilder testDevice(boolean testDevice) {
            this.testDevice = testDevice;
            return this;
        }

        public AdConfigBuilder enableTrack(boolean enable) {
            this.trackEnabled = enable;
            return this;
        }

        /**
         * A null or empty token throws RuntimeException instead of clearing the token; if the
         * setter is never called, the token stays empty.
         */
        public AdConfigBuilder setAppToken(String ssp_app_token) {
            if (!TextUtils.isEmpty(ssp_app_token)) {
                appToken = ssp_app_token;
            } else {
                throw new RuntimeException("please enter useful token");
            }
            return this;
        }

        public int getAppId() {
            return appId;
        }

        public AdConfigBuilder setAppId(int ssp_app_id) {
            appId = ssp_app_id;
            return this;
        }

        /**
         * Same check as setAppToken: a null or empty value throws.
         */
        public AdConfigBuilder setAdxToken(String admob_app_token) {
            if (!TextUtils.isEmpty(admob_app_token)) {
                adxToken = admob_app_token;
            } else {
                throw new RuntimeException("please enter useful token");
            }
            return this;
        }

        public String getAdxToken() {
            return adxToken;
        }

        public AdConfigBuilder setAdxAppId(int admob_plat_app_id) {
            adxAppId = admob_plat_app_id;
            return this;
        }

        public int getAdxAppId() {
            return adxAppId;
        }

        public AdConfigBuilder setAdAttrShow(boolean enabled) {
            this.adAttrShow = enabled;
            return this;
        }

        /**
         * Each call builds a new AdConfig from the builder's current values.
         */
        public AdConfig build() {
            AdConfig adConfig = new AdConfig(this);
            return adConfig;
        }
    }

}
