/*
 * Reports the device's network state in two numberings: getNetType passes core NetworkUtils' code
 * through unchanged, and getConnectionType maps that same code through a switch into the
 * connection-type numbers a bid request uses.
 */
package com.zero.ta.common.util;

import com.transsion.core.util.NetworkUtils;

/**
 * Network type for requests and events.
 */
public class NetUtils {

    /**
     * -101 wifi, -1 none, 0 unknown, 1 2G, 2 3G, 3 4G (core NetworkUtils' codes).
     */
    public static int getNetType() {
        return NetworkUtils.getNetworkType();
    }

    /**
     * The same state as an OpenRTB connection type: 0 unknown/none, 2 wifi, 4 2G, 5 3G, 6 4G.
     */
    public static int getConnectionType() {
        switch (getNetType()) {
            case -101:
                return 2;
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
                return 6;
            // Codes -1 and 0, and any code not listed above, all end here and report 0.
            default:
                return 0;
        }
    }
}
