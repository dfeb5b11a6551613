package com.zero.ta.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * Returns true if the package is installed with at least the given version.
     * 比如availableVersion = 132，有一个代码
     * if (isPackageVersionAtLeast(context,
     * "com.example.foo", 132) {
     * ...do something
     * }
     */
    public static boolean isPackageVersionAtLeast(Context context, String packageName,
                                                  int availableVersion) {
        PackageInfo packageInfo = null;
        try {
            // Any failure, including an unknown package, leaves packageInfo null and yields false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            // Inclusive: installed versionCode 132 with availableVersion 132 returns true.
            if (packageInfo.versionCode >= availableVersion) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 判断是否安装某应用
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true表示安装，false表示未安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Only NameNotFoundException is caught. Other exceptions propagate, unlike
            // isPackageVersionAtLeast.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
