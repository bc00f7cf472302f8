/*
 * Uses the fused location service to report a last-known fix, a one-shot balanced-power fix and
 * then periodic high-accuracy fixes to one LocationCallback, dropping null locations. Only the
 * latest periodic subscription is kept in callback, so stopUpdates should run before requesting
 * again. The three sources arrive asynchronously, and no order among them is enforced.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

public class FusedLocationClient {
    /** Active update callback. May be null */
    private com.google.android.gms.location.LocationCallback callback;

    private final FusedLocationProviderClient fusedClient;

    public FusedLocationClient(Context context) {
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public void requestUpdates(long intervalMillis, float minDistanceMeters, long durationMillis, LocationCallback locationCallback) {
        // Any exception, such as a SecurityException when location permission is missing, is
        // swallowed, so the caller gets neither updates nor an error.
        try {
            // Deliver the last known and the current location right away
            fusedClient.getLastLocation()
                    .addOnSuccessListener(location -> deliverLastLocation(locationCallback, location));

            // A null cancellation token means this one-shot request cannot be cancelled.
            fusedClient.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null).addOnSuccessListener(location -> deliverCurrentLocation(locationCallback, location));

            // The request expires after durationMillis and skips fixes closer than
            // minDistanceMeters to the last delivered one.
            LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, intervalMillis)
                    .setDurationMillis(durationMillis)
                    .setMinUpdateDistanceMeters(minDistanceMeters)
                    .build();

            callback = new com.google.android.gms.location.LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    final Location location = result.getLastLocation();
                    if (location != null) {
                        locationCallback.onLocationReceived(location);
                    }

                    super.onLocationResult(result);
                }
            };

            // Results run on the calling thread's Looper, so the caller must be a thread with a
            // prepared Looper.
            fusedClient.requestLocationUpdates(request, callback, Looper.myLooper());
        } catch (Exception exception) {
            // Don't handle
        }
    }

    private static void deliverLastLocation(LocationCallback locationCallback, Location location) {
        if (location != null) {
            locationCallback.onLocationReceived(location);
        }
    }

    private static void deliverCurrentLocation(LocationCallback locationCallback, Location location) {
        if (location != null) {
            locationCallback.onLocationReceived(location);
        }
    }

    /**
     * Removes only the periodic subscription and clears it, so a second call does nothing.
     */
    public void stopUpdates() {
        if (callback != null) {
            fusedClient.removeLocationUpdates(callback);
            callback = null;
        }
    }
}
