/*
 * Reads on-off switches from SpUtil storage, each on by default before any value is stored, plus
 * one static flag that callers may set.
 */
package com.zero.mediation.util;

import com.zero.common.utils.SpUtil;

/**
 * Switches from the media config (MediaSync) and the app's config (TAdManager).
 */
public class AdConfigUtil {
    /** Whether ad attribution is shown (AdConfigBuilder.setAdAttrShow). */
    public static boolean adAttrShow = true;

    /**
     * The media config's ad_flag: 1 (the default before any sync) lets ads load.
     */
    public static boolean isAdEnabled() {
        // Any stored value other than 1, such as 0 or 2, disables ads.
        return SpUtil.getInstance().getInt("ad_flag", 1) == 1;
    }

    /**
     * The media config's flag for a source ("fan", "admob", "tan", "adx"), 1 before any sync.
     */
    public static int getSourceFlag(String source) {
        return SpUtil.getInstance().getInt(source, 1);
    }
}
