package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

/**
 * Collects fixes from fused, GPS and passive sources and serves the best one available.
 */
public class LocationProvider {

    private final LocationPermissionChecker permissionChecker;

    private final FusedLocationClient fusedClient;

    private final LegacyLocationClient legacyClient;

    /** May be null */
    private Location passiveLocation;
    /** May be null */
    private Location gpsLocation;
    /** May be null */
    private Location fusedLocation;

    private LocationProviderConfig config;

    private boolean started;

    /** Looper of the thread running updates; may be null */
    private volatile Looper looper;

    public LocationProvider(Context context) {
        this.fusedClient = new FusedLocationClient(context);
        this.legacyClient = new LegacyLocationClient(context);
        this.permissionChecker = new LocationPermissionChecker(context);
    }

    static void setFusedLocation(LocationProvider provider, Location location) {
        provider.fusedLocation = location;
    }

    static void setGpsLocation(LocationProvider provider, Location location) {
        provider.gpsLocation = location;
    }

    static void setPassiveLocation(LocationProvider provider, Location location) {
        provider.passiveLocation = location;
    }

    /**
     * Preference order is fused, then GPS, then passive; returns null before any fix.
     */
    public Location getBestLocation() {
        if (fusedLocation != null) {
            return fusedLocation;
        }

        if (gpsLocation != null) {
            return gpsLocation;
        }

        return passiveLocation;
    }

    public void startUpdates(LocationProviderConfig locationProviderConfig) {
        // A different config stops the running updates so they can restart with the new settings.
        if (config != null && !config.equals(locationProviderConfig)) {
            legacyClient.stopUpdates();
            fusedClient.stopUpdates();
            quitLooper();
            started = false;
        }

        // Already started
        if (started) {
            return;
        }

        // Check permissions to request location
        if (!permissionChecker.hasLocationPermission()) {
            return;
        }

        started = true;
        config = locationProviderConfig;
        // The Looper thread stays blocked in loop until its Looper is quit; a quit Looper can't be
        // prepared again on the same thread, so each start has its own thread.
        new Thread(() -> runUpdates(locationProviderConfig)).start();
    }

    // Runs on its own thread with its own Looper so that location callbacks are delivered there
    private String runUpdates(LocationProviderConfig config) {
        // Gives this thread a Looper; the clients register their callbacks on it through
        // Looper.myLooper.
        Looper.prepare();
        looper = Looper.myLooper();

        if (config.passiveEnabled) {
            final LocationCallback passiveLocationCallback = new PassiveLocationCallback(this);
            legacyClient.requestPassiveUpdates(config.passiveMinTimeMillis, config.passiveMinDistanceMeters, passiveLocationCallback);
        }

        if (config.gpsEnabled) {
            final LocationCallback gpsLocationCallback = new GpsLocationCallback(this);
            legacyClient.requestGpsUpdates(config.gpsMinTimeMillis, config.gpsMinDistanceMeters, gpsLocationCallback);
        }

        if (config.fusedEnabled) {
            final LocationCallback fusedLocationCallback = new FusedLocationCallback(this);
            fusedClient.requestUpdates(config.fusedIntervalMillis, config.fusedMinDistanceMeters, config.fusedDurationMillis, fusedLocationCallback);
        }

        // Blocks here dispatching callbacks; the method only returns if the Looper quits.
        Looper.loop();
        return null;
    }

    /**
     * Unregisters listeners but leaves started and config set, so startUpdates with the same
     * config will not restart.
     */
    public void stopUpdates() {
        legacyClient.stopUpdates();
        fusedClient.stopUpdates();
        quitLooper();
    }

    private void quitLooper() {
        final Looper current = looper;
        if (current != null) {
            current.quit();
            looper = null;
        }
    }

}
