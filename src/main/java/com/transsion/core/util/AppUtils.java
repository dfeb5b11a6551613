/*
 * Static helpers that read the host app's version code, package name and label from CoreManager's
 * context, plus a per-install visitor id kept in the core_app preferences.
 */
package com.transsion.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.transsion.core.CoreManager;

import java.util.UUID;

/**
 * Facts about the app that hosts the SDKs, read through the context CoreManager was given.
 */
public class AppUtils {
    private static final String SP_NAME = "core_app";
    private static final String KEY_VID = "vid";

    /** The host app's versionCode, or 0 when its package info cannot be read. */
    public static int getVersionCode() {
        // Any exception on the way, such as a missing package entry, gives 0.
        try {
            Context context = CoreManager.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getPkgName() {
        return CoreManager.getContext().getPackageName();
    }

    /** The host app's label, or "" when it has none. */
    public static String getAppName() {
        Context context = CoreManager.getContext();
        ApplicationInfo info = context.getApplicationInfo();
        // loadLabel falls back to the package name when no label is set; a null ApplicationInfo
        // gives "".
        CharSequence label = info == null ? null : info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * The install's visitor id: a random UUID made on first use and kept in preferences, so it
     * stays the same until the app's data is cleared.
     */
    public static synchronized String getVid() {
        // Synchronized, so two first callers cannot each store a different UUID; a stored empty
        // string counts as missing and is replaced.
        SpUtils sp = SpUtils.getInstance(SP_NAME);
        String vid = sp.getString(KEY_VID, "");
        if (TextUtils.isEmpty(vid)) {
            vid = UUID.randomUUID().toString();
            sp.putString(KEY_VID, vid);
        }
        return vid;
    }
}
