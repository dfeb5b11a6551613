package com.zero.mediation.util;

import android.text.TextUtils;

import com.transsion.core.device.DeviceInfo;

/**
 * SDK version and the SIM's operator codes (MCC = first 3 digits of the IMSI prefix, MNC the rest).
 */
public class CarrierUtil {
    private static final String SDK_VERSION = "1.5.0.4";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getCarrier() {
        return DeviceInfo.getImsiPrefix();
    }

    public static String getMcc() {
        String imsi = getCarrier();
        return TextUtils.isEmpty(imsi) || imsi.length() < 3 ? "" : imsi.substring(0, 3);
    }

    public static String getMnc() {
        String imsi = getCarrier();
        return TextUtils.isEmpty(imsi) || imsi.length() < 4 ? "" : imsi.substring(3);
    }
}
