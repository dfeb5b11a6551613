/*
 * Returns the SpUtils store under one fixed name, which SensitiveUtil reads its keywords from.
 */
package com.zero.common.utils;

import com.transsion.core.util.SpUtils;

public class SpUtil {
    private static final String SP_NAME = "ZERO_AD_COMMON_NAME";
    public static SpUtils getInstance(){
        return SpUtils.getInstance(SP_NAME);
    }
}
