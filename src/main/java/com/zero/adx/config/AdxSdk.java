/*
 * Holds one process-wide AppConfig, set once through init, and serves its app id, token and debug
 * flag, falling back to -1, an empty string and false before init. Builder checks the id and token
 * as they are set and produces the AppConfig. init also starts AthenaTracker and copies the debug
 * flag into the tracker and CoreManager.
 */
package com.zero.adx.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.core.CoreManager;
import com.transsion.track.AthenaTracker;

public final class AdxSdk {
    private static boolean initialized = false;
    private static AppConfig config;

    public static int getAppId() {
        if (config != null) {
            return config.appId;
        }
        return -1;
    }

    public static String getAppToken() {
        if (config != null) {
            return config.appToken;
        }
        return "";
    }

    public static boolean isDebug() {
        if (config != null) {
            return config.isDebug;
        }
        return false;
    }

    /**
     * Only the first config is kept; any later call returns at once without touching the tracker
     * or CoreManager flags.
     */
    public static void init(@NonNull final AppConfig config) {

        if (AdxSdk.config != null)
            return;

        // The config must be stored before the following calls, because isDebug reads it; before
        // this line isDebug would return false.
        AdxSdk.config = config;
        AthenaTracker.init(CoreManager.getContext(), "ADX", 1029, isDebug());
        AthenaTracker.setDebugEnabled(isDebug());
        CoreManager.setDebug(isDebug());
        CoreManager.setVerbose(isDebug());
    }

    /**
     * The fields are private but AdxSdk reads them directly, which Java allows between a class and
     * its nested classes.
     */
    public final static class AppConfig {
        private int appId = -1;
        private String appToken = "";
        private boolean isDebug = false;

        public AppConfig(Builder builder) {
            this.appId = builder.getAppId();
            this.appToken = builder.getAppToken();
            this.isDebug = builder.isDebug();
        }
    }

    public final static class Builder {
        /**
         * These defaults match the fallbacks in AdxSdk, so a builder with no setters called gives
         * an id of -1, an empty token and debug off.
         */
        private int appId = -1;
        private boolean isDebug = false;
        private String appToken = "";

        public int getAppId() {
            return appId;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public String getAppToken() {
            return appToken;
        }

        public Builder setDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        public Builder setAppToken(final String appToken) {
            // TextUtils.isEmpty rejects both null and "", so no empty token can be set through
            // this method.
            if (TextUtils.isEmpty(appToken))
                throw new RuntimeException("please enter useful appid");

            this.appToken = appToken;
            return this;
        }

        public Builder setAppId(final int appId) {

            // Only -1, the unset value, is rejected; 0 and other negative ids pass.
            if (appId == -1)
                throw new RuntimeException("please enter useful appid");

            this.appId = appId;
            return this;
        }

        /**
         * build does not check that the setters were called, so a config can still carry the
         * defaults.
         */
        public AppConfig build() {
            return new AppConfig(this);
        }
    }
}
