/*
 * Base for view-side ad helpers: each holds the application context and the shared AdManager, can
 * read the global enable flag, and implements handleEvent.
 */
package com.transsion.sspadsdk.ads;

import android.content.Context;

import com.transsion.sspadsdk.util.AdConfigUtil;

public abstract class AdViewLoader {
        public static final String TAG = "ssp_ad_" + AdViewLoader.class.getSimpleName();
        public Context context;
        protected AdManager adManager;

        protected AdViewLoader(Context context) {
            this.context = context.getApplicationContext();
            // Getting the manager here triggers config parsing if no instance exists yet.
            adManager = AdManager.getInstance(this.context);
        }

        protected boolean isSdkEnabled() {
            return AdConfigUtil.sdkEnabled;
        }

        protected abstract void handleEvent(int eventType);
}
