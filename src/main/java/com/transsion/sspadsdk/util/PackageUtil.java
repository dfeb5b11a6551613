/*
 * Checks a comma-separated package list against the installed apps.
 */
package com.transsion.sspadsdk.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Tells whether any package of an ad's comma separated package list is installed.
 */
public class PackageUtil {

    public static boolean isInstalled(Context context, String pkgs) {
        if (TextUtils.isEmpty(pkgs)) {
            return false;
        }
        // Example: a.b, ,c.d checks a.b and then c.d, skipping the blank entry; the first
        // installed one returns true.
        for (String pkg : pkgs.split(",")) {
            if (!TextUtils.isEmpty(pkg.trim())
                    && com.zero.common.utils.PackageUtil.checkApkExist(context, pkg.trim(), 0)) {
                return true;
            }
        }
        return false;
    }
}
