/*
 * Registers passive and GPS listeners on the platform LocationManager, each forwarding locations
 * to its own LocationCallback on the calling thread's Looper; stopUpdates removes whichever
 * listeners exist. A provider that is disabled at request time gets no registration, even if it is
 * enabled later.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LegacyLocationClient {
    /** May be null */
    private LocationListener passiveListener;
    /** May be null */
    private LocationListener gpsListener;
    private final LocationManager locationManager;

    public LegacyLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestPassiveUpdates(long minTimeMs, float minDistanceMs, LocationCallback callback) {
        // A missing location service leaves the manager null, which turns every method into a
        // no-op.
        if (locationManager == null) {
            return;
        }

        // A second call overwrites this field, so stopUpdates can remove only the latest passive
        // listener.
        passiveListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationReceived(location);
            }
        };

        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            // Both thresholds throttle delivery: with 10000 ms and 25 m, updates come at most
            // every ten seconds and only after moving at least 25 m.
            locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    minTimeMs,
                    minDistanceMs,
                    passiveListener,
                    Looper.myLooper()
            );
        }
    }

    public void requestGpsUpdates(long minTimeMs, float minDistanceMs, LocationCallback callback) {
        if (locationManager == null) {
            return;
        }

        // As with the passive listener, only the latest one is kept for stopUpdates.
        gpsListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationReceived(location);
            }
        };

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    minTimeMs,
                    minDistanceMs,
                    gpsListener,
                    Looper.myLooper()
            );
        }
    }

    public void stopUpdates() {
        if (locationManager == null) {
            return;
        }

        if (passiveListener != null) {
            locationManager.removeUpdates(passiveListener);
            passiveListener = null;
        }

        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
            gpsListener = null;
        }
    }

}
