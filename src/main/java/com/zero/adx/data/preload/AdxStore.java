/*
 * Gives every caller the SpUtils store named "TA_SDK_ADX" for ADX data.
 */
package com.zero.adx.data.preload;

import com.transsion.core.util.SpUtils;

public class AdxStore {
    public static SpUtils getStore() {
        return SpUtils.getInstance("TA_SDK_ADX");
    }
}
