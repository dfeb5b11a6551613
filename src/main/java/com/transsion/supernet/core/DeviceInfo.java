/*
 * Static helpers that gather device identity and environment values for request headers and for
 * the encryption key. The device ID is looked up once and cached in a static field. getKey derives
 * the key from that cached ID, so getDeviceId must run first. The fingerprint hash and the key are
 * recomputed on every call and stored in static fields, which keep their last value if hashing
 * fails. System properties are read by reflection, falling back to the given default.
 */
package com.transsion.supernet.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.supernet.crypto.Crypto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

public class DeviceInfo {
    private static String fingerprintHash;
    private static String key;
    /**
     * Volatile, so a value written by one thread is seen by others; two threads may still both
     * compute it on the first call.
     */
    private static volatile String uuid;

    public static String getDeviceId(Context context) {
        // The cached value is reused only if it is non-empty, so an empty result is looked up
        // again on the next call.
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        } else {
            try {
                uuid = getSerialNumber(context);
                if (TextUtils.isEmpty(uuid)) {
                    // Falls back to ANDROID_ID when no serial is available.
                    uuid = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
                    Log.d("HttpClient", "get gaid fail, now get androidId：" + uuid);
                }
            } catch (Exception e) {
                // Errors are swallowed, leaving uuid as whatever was assigned before the failure,
                // possibly null.
                e.printStackTrace();
            }
            return uuid;
        }
    }

    public static String getKey() {
        try {
            // The key is the first 16 hex characters of the MD5 hex of the MD5 hex of the cached
            // ID. If uuid is null, md5Hex throws and the previous key is returned.
            key = Crypto.md5Hex(Crypto.md5Hex(uuid)).substring(0, 16);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("[SUPER NET]", " key gen errorr!", e);
        }
        return key;
    }


    private static String getSerialNumber(Context context) {
        String serial;
        // Above Android 8.1, getSerial may throw SecurityException; that case falls back to
        // ANDROID_ID.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {   //8.1
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                serial = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
            }
        } else {
            serial = Build.SERIAL;
        }

        return serial;
    }

    public static String getFingerprintHash() {
        try {
            fingerprintHash = Crypto.md5Hex(Build.FINGERPRINT);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("[SUPER NET]", " kfingerPrintIdey gen error!", e);
        }

        return fingerprintHash;
    }

    public static String getUiVersion(String ui2_0) {
        // The default must be non-null; it is returned unchanged if the reflective lookup fails.
        return getSystemProperty("ro.vendor.ui.version", Objects.requireNonNull(ui2_0));
    }

    @SuppressLint("PrivateApi")
    private static String getSystemProperty(String key, String defValue) {
        String value = defValue;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is null.
            value = get.invoke(null, key, defValue).toString();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("reflect error", e.toString(), e);
        } catch (ClassNotFoundException e) {
            Log.e("reflect error", e.toString(), e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("reflect error", e.toString(), e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("reflect error", e.toString(), e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("reflect error", e.toString(), e);
        }

        return value;
    }

    public static String getMccMnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = "";
        if (tm != null) {
            networkOperator = tm.getNetworkOperator();
        }

        // getNetworkOperator() returns MCC followed by MNC
        if (!TextUtils.isEmpty(networkOperator)) {

            // The first three characters are taken as MCC and the rest as MNC. Example: "12345"
            // becomes "123-45".
            String mcc = networkOperator.substring(0, 3);
            String mnc = networkOperator.substring(3);
            networkOperator = mcc + "-" + mnc;

        } else {
            // With no telephony service or an empty operator, the value is "0-0".
            networkOperator = "0-0";
        }

        return networkOperator;
    }
}
