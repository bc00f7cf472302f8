/*
 * Routes each received location into the given provider as its GPS location, replacing the
 * previous one.
 */
package com.obrazo.sdk.utils.location;

import android.location.Location;

class GpsLocationCallback implements LocationCallback {

    final LocationProvider provider;

    GpsLocationCallback(LocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onLocationReceived(Location location) {
        LocationProvider.setGpsLocation(provider, location);
    }
}
