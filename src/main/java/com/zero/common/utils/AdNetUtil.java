/*
 * Reads the network type from the core NetworkUtils and translates it: -101 becomes 2, 1 becomes
 * 4, 2 becomes 5 and 3 becomes 6.
 */
package com.zero.common.utils;

import com.transsion.core.util.NetworkUtils;

/**
 * Maps the core library's network type to the SDK's network type code.
 */
public class AdNetUtil {
    public static int getNetworkType(){
        int networkType = NetworkUtils.getNetworkType();
        // Any other core value is returned as 0.
        int zeroNetworkType = 0;

        switch (networkType) {
            case -101:
                zeroNetworkType = 2;
                break;
            case 1:
                zeroNetworkType = 4;
                break;
            case 2:
                zeroNetworkType = 5;
                break;
            case 3:
                zeroNetworkType = 6;
                break;
        }

        return zeroNetworkType;
    }
}
