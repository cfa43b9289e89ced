package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Reads the newest position the host's LocationManager knows from the GPS or network provider.
 * Latitude and longitude stay 0 while there is none; then one fresh fix is asked for, so that a
 * later GPSTracker finds it. Without a location permission both stay 0.
 */
public class GPSTracker {

    /** A fix asked for and not yet delivered; trackers made meanwhile do not ask again. */
    private static boolean updateRequested = false;

    private LocationManager locationManager;
    private boolean gpsNetworkEnable;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        gpsNetworkEnable = gpsEnabled || networkEnabled;

        try {
            Location best = null;
            if (gpsEnabled) {
                best = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (networkEnabled) {
                Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (best == null || (network != null && network.getTime() > best.getTime())) {
                    best = network;
                }
            }
            if (best != null) {
                latitude = best.getLatitude();
                longitude = best.getLongitude();
            } else if (gpsNetworkEnable && !updateRequested) {
                updateRequested = true;
                locationManager.requestSingleUpdate(
                        gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                        new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                updateRequested = false;
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                                updateRequested = false;
                            }
                        }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the GPS or the network location provider is switched on.
     */
    public boolean isGPSNetworkEnable() {
        return gpsNetworkEnable;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
