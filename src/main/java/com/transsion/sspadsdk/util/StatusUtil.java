/*
 * Reports the device status for load events, taken straight from the core library's network type
 * code.
 */
package com.transsion.sspadsdk.util;

import android.content.Context;

import com.transsion.core.util.NetworkUtils;

/**
 * The device status sent with load events: the core library's network type (-101 Wi-Fi, -1
 * offline, 0 unknown, 1 2G, 2 3G, 3 4G).
 */
public class StatusUtil {

    public static int getStatus(Context context) {
        return NetworkUtils.getNetworkType();
    }
}
