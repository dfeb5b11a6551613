/*
 * Parses the asset settings with Gson on first use, keeps them for the process, and answers
 * look-ups by scene id. getScenesAdPoolConfig must run first, because it also stores the
 * application context that getLayoutId needs.
 */
package com.transsion.sspadsdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.transsion.sspadsdk.bean.ScenesAdPoolConfig;
import com.transsion.sspadsdk.bean.ScenesAdPoolId;
import com.transsion.sspadsdk.bean.ScenesSlotId;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Reads the scene, pool and slot settings from the asset ssp_scenes_config.json once and answers
 * the per-scene look-ups.
 */
public class AdConfigUtil {

    private static final String TAG = "ssp_ad_AdConfigUtil";
    private static final String CONFIG_ASSET = "ssp_scenes_config.json";

    /**
     * True only after a successful read of settings that have the switch on; a failed read leaves
     * it false.
     */
    public static volatile boolean sdkEnabled;
    private static ScenesAdPoolConfig config;
    private static Context appContext;

    public static synchronized ScenesAdPoolConfig getScenesAdPoolConfig(Context context) {
        // A failed read leaves config null, so the next call tries the asset again.
        if (config == null) {
            appContext = context.getApplicationContext();
            try (Reader reader = new InputStreamReader(appContext.getAssets().open(CONFIG_ASSET), "UTF-8")) {
                config = new Gson().fromJson(reader, ScenesAdPoolConfig.class);
                sdkEnabled = config != null && config.isSdkEnabled();
            } catch (Exception e) {
                LogUtil.error(TAG, "read " + CONFIG_ASSET + " failed: " + e);
            }
        }
        return config;
    }

    public static String getSlotId(int adId) {
        ScenesSlotId scenes = findScenes(adId);
        // Null for a scene id that is not in the settings, or when the settings have not been read
        // yet.
        return scenes == null ? null : scenes.getSlotId();
    }

    /**
     * The native layout resource named for the scene, 0 when the scene or the layout is unknown.
     */
    public static int getLayoutId(int adId) {
        ScenesSlotId scenes = findScenes(adId);
        // Also 0 before getScenesAdPoolConfig has run, since appContext is set there.
        if (scenes == null || scenes.getLayout() == null || appContext == null) {
            return 0;
        }
        return appContext.getResources().getIdentifier(scenes.getLayout(), "layout", appContext.getPackageName());
    }

    private static ScenesSlotId findScenes(int adId) {
        if (config == null || config.getScenesAdPoolIds() == null) {
            return null;
        }
        // Scans every pool in file order, skipping pools without scenes; when a scene id appears
        // twice, the first entry wins.
        for (ScenesAdPoolId pool : config.getScenesAdPoolIds()) {
            List<ScenesSlotId> scenesSlotIds = pool.getScenesSlotIds();
            if (scenesSlotIds == null) {
                continue;
            }
            for (ScenesSlotId scenes : scenesSlotIds) {
                if (scenes.getScenesId() == adId) {
                    return scenes;
                }
            }
        }
        return null;
    }
}
