/*
 * Single-method sink that location clients call with each received Location.
 */
package com.obrazo.sdk.utils.location;

import android.location.Location;

public interface LocationCallback {
    void onLocationReceived(Location location);
}
