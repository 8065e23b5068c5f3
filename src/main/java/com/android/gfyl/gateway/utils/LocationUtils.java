/*
 * A lazily created singleton that reports, as a "latitude,longitude" string, the newest last-known
 * fix among the enabled providers, without asking for a new fix.
 */
package com.android.gfyl.gateway.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

    private static LocationUtils locationUtils;

    public static LocationUtils getInstance() {
        // The inner check stops two threads that both pass the outer check from each creating an
        // instance.
        if (locationUtils == null) {
            synchronized (LocationUtils.class) {
                if (locationUtils == null) {
                    locationUtils = new LocationUtils();
                }
            }
        }
        return locationUtils;
    }

    /**
     * 最近一次定位："纬度,经度"；没有定位或没有定位权限时为"0.0,0.0"
     */
    public String getLocations(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the newest timestamp; e.g. GPS at time 100 and network at
                // time 200 means the network fix wins.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (location == null) {
            return "0.0,0.0";
        }
        return location.getLatitude() + "," + location.getLongitude();
    }
}
