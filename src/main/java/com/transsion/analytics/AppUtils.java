/*
 * Package-level helpers that ask the package manager and content resolver three things: whether a
 * package is installed, this app's version name, and whether a fixed tracking content provider can
 * be reached. Each one logs a lookup failure through DebugUtil.error and returns false or null
 * instead of throwing.
 */
package com.transsion.analytics;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * @return 已安装该包返回true，否则返回false
     */
    static boolean isAppInstalled(Context context, String packageName) {
        // A null or empty name returns false without any lookup.
        if (null == packageName || packageName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks only for the basic PackageInfo; an unknown package throws
            // NameNotFoundException, which leaves packageInfo null and the result false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtil.error(TAG, "checkAppInstalled", e);
        }
        return null != packageInfo;
    }

    static String getAppVersion(Context context) {
        String pkName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkName, PackageManager.GET_ACTIVITIES);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtil.error(TAG, "get package version", e);
        }
        // Reached only when this app's own package cannot be looked up, so the caller gets null.
        return null;
    }

    static boolean hasTrackDataProvider(Context context) {
        try {
            Uri uri = Uri.parse("content://com.almetor.statistics.trackdata.TrackDataProvider");
            ContentResolver cr = context.getApplicationContext().getContentResolver();
            // The unstable client serves only as a probe: null means no provider answers for that
            // authority, and otherwise the client is closed at once and true is returned. Any
            // exception also yields false.
            ContentProviderClient provider = cr.acquireUnstableContentProviderClient(uri);
            if (provider == null) {
                return false;
            } else {
                provider.close();
                return true;
            }
        } catch (Exception e) {
            DebugUtil.error(TAG, "get content provider error", e);
            return false;
        }
    }

}
