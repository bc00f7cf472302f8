/*
 * Mutable settings choosing which of the GPS, passive and fused sources run and their time and
 * distance thresholds, with value equality over every field so that a changed config can be
 * detected.
 */
package com.obrazo.sdk.utils.location;

import java.util.Objects;

public class LocationProviderConfig {
    public boolean gpsEnabled = true;
    public boolean passiveEnabled = true;
    public boolean fusedEnabled = true;

    public long gpsMinTimeMillis = 10_000;
    public float gpsMinDistanceMeters = 100;

    public long passiveMinTimeMillis = 10_000;
    public float passiveMinDistanceMeters = 25;

    /**
     * Passed to FusedLocationClient as the request's total lifetime in milliseconds.
     */
    public long fusedDurationMillis = 300;
    public long fusedIntervalMillis = 10_000;
    public float fusedMinDistanceMeters = 100;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps a subclass instance from equalling a base config.
        if (o == null || getClass() != o.getClass()) return false;
        LocationProviderConfig that = (LocationProviderConfig) o;
        return gpsEnabled == that.gpsEnabled
                && passiveEnabled == that.passiveEnabled
                && fusedEnabled == that.fusedEnabled
                && gpsMinTimeMillis == that.gpsMinTimeMillis
                && Float.compare(gpsMinDistanceMeters, that.gpsMinDistanceMeters) == 0
                && passiveMinTimeMillis == that.passiveMinTimeMillis
                && Float.compare(passiveMinDistanceMeters, that.passiveMinDistanceMeters) == 0
                && fusedDurationMillis == that.fusedDurationMillis
                && fusedIntervalMillis == that.fusedIntervalMillis
                && Float.compare(fusedMinDistanceMeters, that.fusedMinDistanceMeters) == 0;
    }

    @Override
    public int hashCode() {
        // Must list the same fields as equals so that equal configs hash alike.
        return Objects.hash(gpsEnabled, passiveEnabled, fusedEnabled, gpsMinTimeMillis, gpsMinDistanceMeters, passiveMinTimeMillis, passiveMinDistanceMeters, fusedDurationMillis, fusedIntervalMillis, fusedMinDistanceMeters);
    }
}
