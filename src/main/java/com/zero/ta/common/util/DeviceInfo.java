/*
 * Collects device and locale attributes from Android Build fields, the platform Locale and the
 * core library's device helpers. Network codes are cut from the IMSI prefix. The device id is an
 * MD5 hash of a Build-derived digit string joined with hardware and Android identifiers.
 */
package com.zero.ta.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.CoreManager;
import com.transsion.core.util.NetworkUtils;
import com.transsion.core.util.StringUtils;

import java.util.Locale;

/**
 * @ClassName: DeviceInfo
 * @Description: 设备的信息
 */

public class DeviceInfo {

    /**
     * 获取mcc
     *
     * @return String
     */
    public static String getMcc() {
        String imsi = com.transsion.core.device.DeviceInfo.getImsiPrefix();
        Loggers.sdkLogger.debug("imsi is " + imsi);
        // Fewer than three characters cannot hold the three-character code, so an empty string is
        // returned.
        if (TextUtils.isEmpty(imsi) || imsi.length() < 3) {
            return "";
        } else {
            String mcc = imsi.substring(0, 3);
            Loggers.sdkLogger.debug("mcc is " + mcc);
            return mcc;
        }
    }

    /**
     * 获取mnc
     *
     * @return String
     */
    public static String getMnc() {
        String imsi = com.transsion.core.device.DeviceInfo.getImsiPrefix();
        Loggers.sdkLogger.debug("imsi is " + imsi);
        if (TextUtils.isEmpty(imsi) || imsi.length() < 4) {
            return "";
        } else {
            // Takes everything after the first three characters, so a prefix of 12345 yields 123
            // for getMcc and 45 here. Requiring four characters keeps this result non-empty.
            String mnc = imsi.substring(3);
            Loggers.sdkLogger.debug("mnc is " + mnc);
            return mnc;
        }
    }

    /**
     * 获取运营商编号
     *
     * @return String
     */
    public static String getCarrier() {
        return com.transsion.core.device.DeviceInfo.getImsiPrefix();
    }


    /**
     * 设备id
     *
     * @return String
     */
    public static String getDeviceId() {
        // The five parts are concatenated in a fixed order before hashing, so changing the order
        // or any part changes every device id.
        return StringUtils.hash(getBuildSignature() + com.transsion.core.device.DeviceInfo.getBluetoothAddress() + NetworkUtils.getMacAddress() + com.transsion.core.device.DeviceInfo.getImei() + com.transsion.core.device.DeviceInfo.getAndroidId(), "MD5");
    }


    private static String getBuildSignature() {
        // Produces fifteen characters: the literal 35 followed by one digit per Build field, each
        // being the field's length modulo 10. For example, a 12-character BOARD contributes 2.
        return
                "35" +
                        Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                        Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                        Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                        Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                        Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                        Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                        Build.USER.length() % 10 //13 位
                ;
    }

    /**
     * 获取本地语言
     *
     * @return String
     */
    public static String getLocale() {
        // Language and country codes joined with a hyphen, for example en-US; a locale without a
        // country ends with a bare hyphen.
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    public static String getLocaleInfo() {
        Context context = CoreManager.getContext();
        // Reads the locale from the app context's configuration rather than Locale.getDefault, so
        // this method and getLocale can disagree.
        if (context.getResources() == null || context.getResources().getConfiguration() == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Locale locale = context.getResources().getConfiguration().locale;
        // Seven pipe-separated fields in this order: country, language, display country, display
        // language, display name, ISO3 country, ISO3 language.
        sb.append(locale.getCountry()).append("|");
        sb.append(locale.getLanguage()).append("|");
        sb.append(locale.getDisplayCountry()).append("|");
        sb.append(locale.getDisplayLanguage()).append("|");
        sb.append(locale.getDisplayName()).append("|");
        sb.append(locale.getISO3Country()).append("|");
        sb.append(locale.getISO3Language());
        return sb.toString();
    }

    public static boolean isGoBuild() {
        if (Build.DISPLAY == null) return false;
        // Matches the -GO- marker anywhere in the display build id, case-insensitively through
        // upper-casing.
        return Build.DISPLAY.toUpperCase().contains("-GO-");
    }
}
