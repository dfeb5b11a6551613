/*
 * Top of the settings tree Gson builds from the asset: the master switch, the app ids and tokens,
 * and the list of pools.
 */
package com.transsion.sspadsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The SDK settings shipped in the asset ssp_scenes_config.json: the app ids and tokens, and the ad
 * pools with their scenes.
 */
public class ScenesAdPoolConfig implements Serializable {

    /**
     * AdConfigUtil copies this into its sdkEnabled flag.
     */
    private boolean sdkEnabled;
    private AdkApplicationConfig application;
    private List<ScenesAdPoolId> scenesAdPoolIds;

    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public AdkApplicationConfig getApplication() {
        return application;
    }

    public List<ScenesAdPoolId> getScenesAdPoolIds() {
        return scenesAdPoolIds;
    }
}
