/*
 * Captures one cached device position when constructed, so callers can read latitude, longitude
 * and accuracy without waiting for a fix. The constructor asks the system location service for the
 * last known GPS fix and falls back to the last known network fix if GPS gives nothing. The result
 * is copied into plain fields that are never refreshed afterwards. All three values stay 0 when
 * there is no context, no enabled provider or no cached fix.
 */
package com.zero.ta.common.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.transsion.core.CoreManager;

public class LocationHelper {

    private int accuracy = 0;
    private double longitude;
    private double latitude;
    protected LocationManager locationManager;
    private Location lastLocation;

    /**
     * 获取默认位置。
     */
    public LocationHelper() {
        // Try to get last position.
        requestLastLocation();
    }

    /**
     * Longitude
     *
     * @return longitude 经度
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Latitude
     *
     * @return latitude 纬度
     */
    public double getLatitude() {
        return latitude;
    }


    /**
     * @return 定位精度
     */
    public int getAccu() {
        return accuracy;
    }

    /**
     * Any exception is caught and only logged, such as the SecurityException thrown when location
     * permission is missing, and the fields keep their defaults.
     */
    private void requestLastLocation() {
        try {
            if (CoreManager.getContext() != null) {
                locationManager = (LocationManager) CoreManager.getContext().getSystemService(Context.LOCATION_SERVICE);

                boolean isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGPSProviderEnabled && !isNetworkProviderEnabled) {
                    return;
                }
                if (isGPSProviderEnabled) {
                    //GPS定位
                    if (locationManager != null) {
                        Loggers.sdkLogger.log("Positioning through the GPS");
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }

                // Network is queried only when GPS is off or had no cached fix, so a GPS fix takes
                // precedence.
                if (isNetworkProviderEnabled && lastLocation == null) {
                    //网络定位
                    Loggers.sdkLogger.log("Positioning through the network");
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }
        } catch (Exception e) {
            Loggers.sdkLogger.log("Location Impossible to connect to LocationManager");
        }
        if (lastLocation != null) {
            updateLocation(lastLocation);
        }

    }

    private void updateLocation(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // The float accuracy radius is truncated to whole meters, so 12.9 becomes 12.
            accuracy = (int) location.getAccuracy();
        }
    }


}
