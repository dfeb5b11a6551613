/*
 * One-time start of the SDK: reads the asset settings, then starts the tracker and the mediation
 * manager with the application's ids and tokens.
 */
package com.transsion.sspadsdk.core;

import android.content.Context;

import com.transsion.sspadsdk.bean.AdkApplicationConfig;
import com.transsion.sspadsdk.bean.ScenesAdPoolConfig;
import com.transsion.sspadsdk.util.AdConfigUtil;
import com.transsion.sspadsdk.util.LogUtil;
import com.transsion.track.AthenaTracker;
import com.zero.mediation.config.TAdManager;

/**
 * Entry point of the SDK: reads the shipped settings, starts the SDK's Athena tracking and the SSP
 * mediation with the app's tokens and ids.
 */
public class SspAdSdk {

    private static final String TAG = "ssp_ad_SspAdSdk";

    public static void init(Context context, boolean debug) {
        // Set first, so the settings read below already logs at the chosen level.
        LogUtil.debug = debug;
        ScenesAdPoolConfig config = AdConfigUtil.getScenesAdPoolConfig(context);
        // With no settings or no application block, nothing is started; when the read failed,
        // AdConfigUtil.sdkEnabled also stays false.
        if (config == null || config.getApplication() == null) {
            LogUtil.error(TAG, "no ssp settings, sdk not started");
            return;
        }
        AdkApplicationConfig app = config.getApplication();
        LogUtil.debug(TAG, "init " + app);
        // The tracker gets the application context, so no activity is held.
        AthenaTracker.init(context.getApplicationContext(), app.getAthenaChannel(), app.getAthenaAppId(), debug);
        TAdManager.init(new TAdManager.AdConfigBuilder()
                .setAppToken(app.getSspAppToken())
                .setAppId(app.getSspAppId())
                .setAdxToken(app.getSspAdxAppToken())
                .setAdxAppId(app.getSspAdxAppId())
                .setDebug(debug)
                .build());
    }
}
