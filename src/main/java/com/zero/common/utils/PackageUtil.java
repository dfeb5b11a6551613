/*
 * Checks through the PackageManager whether an app package is installed.
 */
package com.zero.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtil {


    /**
     * A minimum version code of 0 means any installed version of the fixed package counts.
     */
    public static boolean checkExistFB(Context context) {
        boolean isExist;
        isExist = checkApkExist(context, "com.facebook.katana", 0);
        return isExist;
    }

    /**
     * Returns true only when the package is found and its versionCode is at least the given
     * minimum, e.g. 120 installed against 100 required. A failed lookup, such as an absent
     * package, is swallowed and yields false.
     */
    public static boolean checkApkExist(Context context, String packageName, int versionCode) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {

        }
        if (packageInfo != null) {
            if (packageInfo.versionCode >= versionCode) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }
}
