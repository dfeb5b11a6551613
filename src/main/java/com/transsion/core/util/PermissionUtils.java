/*
 * Checks a runtime permission against CoreManager's context, returning an inverted result that
 * means denied.
 */
package com.transsion.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.transsion.core.CoreManager;

public class PermissionUtils {
    // Returns true when the permission is denied (API 23+ only).
    public static boolean hasPermission(String permission) {
        Context context = CoreManager.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (context.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_DENIED);
        }
        // Below API 23, permissions are granted at install time, so false (not denied) is
        // returned.
        return false;
    }
}
