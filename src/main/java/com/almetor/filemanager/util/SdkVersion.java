/*
 * Static checks of the running API level against fixed inclusive thresholds of 24, 26 and 27.
 */
package com.almetor.filemanager.util;

import android.os.Build;

public class SdkVersion
{
    public static boolean isApi24OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
    
    public static boolean isApi26OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
    
    public static boolean isApi27OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }
}
