package com.almetor.filemanager.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Connectivity and storage checks the file manager makes before a search, a media store query,
 * a scan or a content URI lookup.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    private static boolean isTypeConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isTypeConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isTypeConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /** True when the app may read external storage. */
    public static boolean hasStoragePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the primary external storage is mounted. */
    public static boolean isMediaAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
