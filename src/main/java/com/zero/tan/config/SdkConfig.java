/*
 * Holds the one process-wide Config that the rest of the SDK reads through static getters, and
 * builds it with a Builder. init keeps only the first Config it receives and starts the
 * AthenaTracker under the "TAN" name and id 1030. Until init runs, the getters fall back to an
 * empty app id, non-debug and closed.
 */
package com.zero.tan.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.core.CoreManager;
import com.transsion.track.AthenaTracker;

/**
 * sdk信息配置类
 */

public final class SdkConfig {
    private static Config config;

    public static String getAppId() {
        return config != null ? config.appId : "";
    }

    public static boolean isDebug() {
        return config != null && config.isDebug;
    }

    public static boolean isClosed() {
        return config == null || config.closed;
    }

    /**
     * 初始化配置
     * @param initConfig Config
     */
    public static void init(@NonNull Config initConfig) {
        // A second init returns here, so its config and tracker setup never take effect.
        if (config != null) {
            return;
        }

        config = initConfig;
        AthenaTracker.init(CoreManager.getContext(),
            "TAN", 1030, CoreManager.isDebug());
        AthenaTracker.setDebugEnabled(CoreManager.isDebug());
    }

    public static final class Config {
        private String appId = "";
        private boolean isDebug = false;
        private boolean closed = true;
      private final String applicationId;

      public Config(Builder builder) {
            appId = builder.appId;
            isDebug = builder.isDebug;
            closed = builder.closed;
        applicationId = builder.applicationId;
      }
    }

    public final static class Builder {
        private String appId = "";
        private boolean isDebug = false;
        private boolean closed = false;
        private String applicationId = "";

        /**
         * 是否是测试模式
         *
         * @param isDebug boolean
         */
        public Builder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            // Besides recording the flag, this switches CoreManager's debug mode at once, before
            // build or init.
            CoreManager.setDebug(this.isDebug);
            return this;
        }

        /**
         * 设置广告平台自己分配的合作商ID
         *
         * @param appId String
         */
        public Builder setAppId(String appId) {
            // Null or empty ids are rejected with an exception when set, not when built.
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("please enter useful appid");
            }
            this.appId = appId;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
