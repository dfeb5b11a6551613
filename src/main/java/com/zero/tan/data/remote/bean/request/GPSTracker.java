/*
 * Reads the device's last known location once, at construction, and caches its coordinates,
 * accuracy, provider and a reverse-geocoded address for the getters. getLocation takes the context
 * from CoreManager, asks the GPS provider first and the network provider only when GPS gave no
 * fix, and records which one answered in type. A fix is passed to updateGPSCoordinates and then
 * updateGeoCityLocation, which fill the fields. No location updates are requested, so the values
 * are only as fresh as the last fix the system held at the time of the call.
 */
package com.zero.tan.data.remote.bean.request;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.transsion.core.CoreManager;
import com.zero.ta.common.util.Loggers;

import java.util.List;

/**
 * On recupere la location via GPS / NETWORK
 *
 */
public class GPSTracker {

	private double latitude;
	private double longitude;
	/**
	 * Accuracy in metres, truncated to an int; 0 until a fix is stored.
	 */
	private int accu=0;
	
	// flag for network provider status
    private boolean isNetworkEnabled = false;
 
    // provider that delivered the location, 0 if no provider is enabled
    private int type;
    /**
     * TYPE_OTHER is set by the constructor and stays when there is no context or when an enabled
     * provider returns no fix.
     */
    private static final int TYPE_GPS = 1;
    private static final int TYPE_NETWORK = 2;
    private static final int TYPE_OTHER = 3;
    private static final String TAG = "GPSTracker";
    /**
     * Address fields stay empty when geocoding finds no match or throws; after a match they hold
     * whatever Address returns, null included.
     */
    private String countryName = "";
    private String countryCode = "";
    private String adminArea = "";
    private String locality = "";
    
    public GPSTracker() {
    	type = TYPE_OTHER;
        getLocation();
    }

    public double getLongitude() {
        return longitude;
    }
    
    public double getLatitude() {
        return latitude;
    }
    
    public int getAccu() {
    	return accu;
    }
    
    public int getType() {
    	return type;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public String getLocality() {
        return locality;
    }

    public Location getLocation() {
    	try {
            if(CoreManager.getContext() == null){
                return null;
            }
			locationManager = (LocationManager) CoreManager.getContext()
					.getSystemService(Context.LOCATION_SERVICE);
			
			// getting GPS status
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			// getting network status
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			// With both providers off, type becomes 0 and location is left as it was.
			if (!isGPSEnabled && !isNetworkEnabled) {
				// No provider is enabled
				type = 0;
			} else {	
				
				// First get location from GPS Provider
				if (isGPSEnabled) {
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
					
					if(location != null)
						type = TYPE_GPS;
				}
				
				// Fall back to the Network Provider
				if (isNetworkEnabled) {
					// The network provider is asked only when GPS yielded nothing, so a GPS fix
					// wins when both exist.
					if (location == null) {
						Loggers.tanLogger.debug("Positioning through the network");
						if (locationManager != null) {
							location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						}
						if(location != null)
							type = TYPE_NETWORK;
					}
				}
				
			}
			
		} catch (Exception e) {
			// Failures, such as a SecurityException when location permission is missing, are only
			// logged; the code below still uses any location set before the failure.
			Loggers.tanLogger.error(e.getMessage());
            Loggers.tanLogger.error("Error : Location Impossible to connect to LocationManager");
		}
    	
    	if (location != null) {
    		updateGPSCoordinates(location);
    		updateGeoCityLocation(location);
        }
    	
    	return location;
    }
    
    protected LocationManager locationManager;
 
    private Location location; 
    
    // The minimum distance to change Updates
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
 
    // The minimum time between updates
    private static final long MIN_TIME_BW_UPDATES = 0;
 
    
    /**
     * Stores latitude, longitude and accuracy of the given location
     * */
    private void updateGPSCoordinates(Location location) {
    	
        if(location != null){
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // The cast drops the fraction: an accuracy of 12.9 m is stored as 12.
            accu=(int) location.getAccuracy();
        }      
    }
    
    /**
     * Function to get Geolocation city
     * */
    private void updateGeoCityLocation(Location location) {
        try {
            Geocoder geoCoder = new Geocoder(CoreManager.getContext());
            // Asks for at most one address; the lookup blocks and can throw, for example without a
            // network, and the catch below absorbs that.
            List<Address> matches = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (matches != null && matches.size()>0) {
                Address bestMatch = matches.get(0);
                adminArea = bestMatch.getAdminArea();
                countryCode = bestMatch.getCountryCode();
                countryName = bestMatch.getCountryName();
                locality = bestMatch.getLocality();
            }
        } catch (Exception e) {
        e.printStackTrace();
        }
    }
}
