/*
 * Derives a device identifier. getSerialNumber reads the hardware serial, or the Android ID when
 * the serial cannot be read, and getDeviceId hashes that value with MD5 into lowercase hex. If
 * hashing throws, including on a null serial, the raw value is returned instead.
 */
package com.transsion.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class DeviceIdUtil {
    static String getDeviceId(Context context) {
        String deviceId = getSerialNumber(context);
        // mdFive starts as the raw serial so that a hashing failure falls back to it.
        String mdFive = deviceId;
        try {
            mdFive = md5(deviceId);
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }

        return mdFive;
    }

    @SuppressLint("MissingPermission")
    private static String getSerialNumber(Context context) {
        String serial;
        // From API 28 the serial comes from Build.getSerial, which throws SecurityException
        // without the phone-state permission; in that case the Android ID is read instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                serial = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } else {
            serial = Build.SERIAL;
        }
        return serial;
    }

    private static String md5(String args) throws NoSuchAlgorithmException {
        if (args == null) {
            throw new IllegalArgumentException("args is null");
        }
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(args.getBytes());
        byte[] bytes = messageDigest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int c = b;
            // Bytes are signed, so negative values are shifted up by 256: byte -1 becomes 255 and
            // prints ff.
            if (c < 0) {
                c += 256;
            }
            // Values below 16 get a leading zero so that every byte takes two hex digits, for
            // example 10 prints 0a; the 16-byte digest therefore gives 32 characters.
            if (c < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(c));
        }
        return sb.toString();
    }

    private static final String TAG = "[TAS]";
}
