/*
 * Routes each received location into the given provider as its fused location, replacing the
 * previous one.
 */
package com.obrazo.sdk.utils.location;

import android.location.Location;

class FusedLocationCallback implements LocationCallback {

    final LocationProvider provider;

    FusedLocationCallback(LocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onLocationReceived(Location location) {
        LocationProvider.setFusedLocation(provider, location);
    }
}
