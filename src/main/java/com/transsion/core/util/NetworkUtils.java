/*
 * Answers connectivity questions through the ConnectivityManager, WifiManager and TelephonyManager
 * reached via CoreManager's application context. getNetworkType gathers a raw code and hands it to
 * mapNetworkType, which folds it into a small generation scale. The raw code is a sentinel for
 * Wi-Fi, a sentinel for no network, or the telephony subtype of a mobile connection. getMacAddress
 * consults PermissionUtils before touching Wi-Fi state. Failures are absorbed and reported as
 * false, an empty string or a code rather than thrown.
 */
package com.transsion.core.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.transsion.core.CoreManager;

public class NetworkUtils {
    public static boolean isNetworkAvailable() {
        if (CoreManager.getContext().getApplicationContext() == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) CoreManager
                .getContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null) {
            return false;
        }
        NetworkInfo info = null;
        // An exception from the lookup is swallowed, which leaves info null, so the method reports
        // false.
        try {
            info = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        // Only isAvailable is checked here. A network that is available but not yet connected
        // therefore counts as true, whereas getNetworkType reports it as -1.
        return info == null ? false : info.isAvailable();
    }

    public static String getMacAddress() {
        try {
            if (CoreManager.getContext().getApplicationContext() == null) {
                return "";
            }

            WifiManager wifi = (WifiManager) CoreManager
                    .getContext().getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);

            // hasPermission returns true when the permission is denied, so this branch returns an
            // empty string exactly when ACCESS_WIFI_STATE has not been granted on API 23+.
            if (PermissionUtils.hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                return "";
            }
            WifiInfo info = wifi.getConnectionInfo();
            // A null manager or WifiInfo raises a NullPointerException, which the catch below
            // turns into an empty string.
            return info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * 获取当前网络类型
     *
     * @return -101：WIFI网络   -1：没有网络   0：未知   1：2G网络   2：3G网络   3：4G网络
     */
    public static int getNetworkType() {
        // Stays 0 unless a branch below assigns it. An exception, or a connected network that is
        // neither Wi-Fi nor mobile, therefore ends as 0, meaning unknown.
        int netType = 0;
        try {
            if (CoreManager
                    .getContext().getApplicationContext() == null
                    && CoreManager
                    .getContext().getApplicationContext().getSystemService
                            (Context.CONNECTIVITY_SERVICE) == null) {
                return netType;
            }
            ConnectivityManager connectivity = (ConnectivityManager)
                    CoreManager.getContext().getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
                netType = -1;
            } else {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    netType = -101;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager)
                            CoreManager.getContext().getApplicationContext()
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                    // The raw telephony subtype is stored unchanged; mapNetworkType later turns it
                    // into 1, 2 or 3.
                    int newSubType = telephonyManager.getNetworkType();
                    netType = newSubType;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapNetworkType(netType);
    }

    private static int mapNetworkType(int netType) {
        //-101	wifi
        //-1	无网络
        //7 TelephonyManager.NETWORK_TYPE_1xRTT :  1xRTT
        //4 TelephonyManager.NETWORK_TYPE_CDMA  :  CDMA
        //2 TelephonyManager.NETWORK_TYPE_EDGE  :  EDGE
        //14 TelephonyManager.NETWORK_TYPE_EHRPD: EHRPD
        //5 TelephonyManager.NETWORK_TYPE_EVDO_0	:EVDO_0
        //6 TelephonyManager.NETWORK_TYPE_EVDO_A	:EVDO_A
        //12 TelephonyManager.NETWORK_TYPE_EVDO_B	:EVDO_B
        //1 TelephonyManager.NETWORK_TYPE_GPRS  :  GPRS gprs 2g
        //8 TelephonyManager.NETWORK_TYPE_HSDPA :  HSDPA     3g
        //10 TelephonyManager.NETWORK_TYPE_HSPA :  HSPA      3g
        //15 TelephonyManager.NETWORK_TYPE_HSPAP:  HSPA+	 3g
        //9 TelephonyManager.NETWORK_TYPE_HSUPA :  HSUPA     3g
        //11 TelephonyManager.NETWORK_TYPE_IDEN :  IDEN	     2g
        //13 TelephonyManager.NETWORK_TYPE_LTE  :  LTE	3g|4g
        //3 TelephonyManager.NETWORK_TYPE_UMTS  :  UMTS      3g
        int type = 0;
        // -101 and -1 pass through unchanged because they share one code space with the raw
        // subtypes. For example, a mobile connection on HSDPA (8) maps to 2 and one on LTE (13)
        // maps to 3. Any subtype not listed, including 0, falls through to 0.
        switch (netType) {
            case -101:
                type = -101;//wifi
                break;
            case -1:
                type = -1;//无网络
                break;

            case TelephonyManager.NETWORK_TYPE_GPRS://2g
            case TelephonyManager.NETWORK_TYPE_EDGE://2g
            case TelephonyManager.NETWORK_TYPE_CDMA://2g
            case TelephonyManager.NETWORK_TYPE_IDEN://2g
            case TelephonyManager.NETWORK_TYPE_1xRTT://2g
                type = 1;//2g
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0://3g
            case TelephonyManager.NETWORK_TYPE_EVDO_A://3g
            case TelephonyManager.NETWORK_TYPE_EVDO_B://3g
            case TelephonyManager.NETWORK_TYPE_HSDPA://3g
            case TelephonyManager.NETWORK_TYPE_HSPA://3g
            case TelephonyManager.NETWORK_TYPE_HSUPA://3g
            case TelephonyManager.NETWORK_TYPE_EHRPD://3g
            case TelephonyManager.NETWORK_TYPE_HSPAP://3g
            case TelephonyManager.NETWORK_TYPE_UMTS://3g
                type = 2;//"3g";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE://3g|4g
                type = 3;
                break;
        }

        return type;
    }
}
