/*
 * Routes each received location into the given provider as its passive location, replacing the
 * previous one.
 */
package com.obrazo.sdk.utils.location;

import android.location.Location;

class PassiveLocationCallback implements LocationCallback {
    final LocationProvider provider;

    PassiveLocationCallback(LocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onLocationReceived(Location location) {
        LocationProvider.setPassiveLocation(provider, location);
    }
}
