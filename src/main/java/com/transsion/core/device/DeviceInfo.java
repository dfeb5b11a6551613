/*
 * Reads device and SIM identifiers through the context held by CoreManager, so CoreManager.init
 * must have run first. IMEI, Android ID and advertising id are cached in static fields once they
 * are non-empty, and IMEI and Android ID are kept in their StringUtils-encoded form. Several
 * lookups catch failures and return an empty string instead of throwing. getDeviceId builds on
 * getImei and getAndroidId, falling back from one to the other.
 */
package com.transsion.core.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.transsion.core.CoreManager;
import com.transsion.core.log.LogUtils;
import com.transsion.core.util.PermissionUtils;
import com.transsion.core.util.StringUtils;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class DeviceInfo {
    /**
     * Empty means not resolved yet; each getter keeps retrying its lookup while its cached value
     * is still empty.
     */
    private static String advertisingId = "";
    private static String imei = "";
    private static String androidId = "";
    public static String getImei(){
        if(!TextUtils.isEmpty(imei)){
            return imei;
        }
        String deviceId = "";
        // Prefer a valid 15-digit IMEI from the system property, otherwise ask the telephony service
        final String key = "prop.sim1.imei";
        final String value = SystemPropertyUtils.get(key, "");
        // Only a property value of exactly 15 characters is accepted; any other value leaves
        // deviceId empty so the telephony service is asked instead.
        if ((value == null) || (value.length() == 0) || (value.length() != 15)) {
        } else {
            deviceId = value;
        }
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager tm = (TelephonyManager) CoreManager.getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Without READ_PHONE_STATE this throws SecurityException, which is swallowed, so
                // deviceId stays empty.
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
            }
        }
        // A failed lookup is cached as empty, which means later calls repeat the whole lookup
        // rather than return a stored miss.
        imei = TextUtils.isEmpty(deviceId)?"":StringUtils.encode(deviceId);
        return imei;
    }

    // The id is fetched in the background, so the first call may return an empty string
    public static String getAdvertisingId(){
        if(advertisingId == null || advertisingId.length() == 0) {
            // While the id is empty, every call starts its own thread, and this call returns the
            // value from before that thread ran.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        advertisingId = AdvertisingIdHelper.fetchInfo(CoreManager.getContext()).getId();
                        LogUtils.e("advertisingId is " + advertisingId);
                    } catch (Exception e) {
                        // A failed fetch only prints the trace and leaves the id empty, so the
                        // next call tries again.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        return advertisingId;
    }
    public static String getImsiPrefix() {
        try {
            Context context = CoreManager.getContext();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the subscriber id cannot be read, so the SIM operator code
            // is returned instead of an IMSI prefix.
            if(context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
                    context.getApplicationContext().getPackageName()) != PackageManager.PERMISSION_GRANTED){
                return getSimOperator();
            }
            String imsi = null;
            if (telephonyManager != null) {
                imsi = telephonyManager.getSubscriberId();
            }

            if(imsi == null){
                return  "";
            }
            if (imsi.length() < 8) {
                return "";
            }
            // Keeps the first 8 characters, for example the leading 8 digits of a 15-digit IMSI;
            // shorter values gave an empty string above.
            return imsi.substring(0, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String getSimOperator(){
        String simOperator = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager)CoreManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "";
            }
            // The operator code is the MCC and MNC digits and may be empty when no SIM is ready.
            simOperator = telephonyManager.getSimOperator();
        } catch (Exception e){
            return "";
        }
        return simOperator;
    }
    public static String getBluetoothAddress() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if ((PermissionUtils.hasPermission(Manifest.permission.BLUETOOTH)) || (bluetoothAdapter == null)) {
                return "";
            }
            return bluetoothAdapter.getAddress();
        } catch (Exception e) {
            return "";
        }
    }
    public static boolean isTablet(){
        final Context context = CoreManager.getContext();
        Resources resources = context.getResources();
        if(null != resources){
            // Masks out the size bits of screenLayout, so large and xlarge screens count as
            // tablets while small and normal ones do not.
            return (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return false;
    }
    public static String getAndroidId(){
        if(!TextUtils.isEmpty(androidId)){
            return androidId;
        }
        // This local variable shadows the cached field, which is why the assignment below names
        // the class.
        String androidId = Settings.Secure.getString(CoreManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceInfo.androidId = TextUtils.isEmpty(androidId)?"":StringUtils.encode(androidId);
        return DeviceInfo.androidId;
    }

    /** The device id: the encoded IMEI, or the encoded Android ID where there is no IMEI. */
    public static String getDeviceId() {
        String imei = getImei();
        return TextUtils.isEmpty(imei) ? getAndroidId() : imei;
    }

    /** The hardware serial number, or "" when it cannot be read (no permission on Android 8+). */
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        try {
            // Build.getSerial is used from Android 8 on and the older Build.SERIAL field before
            // it; Build.UNKNOWN is treated like null and becomes an empty string.
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

}
