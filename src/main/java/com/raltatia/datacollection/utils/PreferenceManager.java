/*
 * Stores SDK settings and the last known location in one private preferences file. Doubles are
 * kept as their raw 64-bit pattern in long entries, since preferences have no double type, and
 * getDouble also accepts and converts float entries. saveLocation and loadLocation use the same
 * fixed keys, so a loaded location is what was last saved, or defaults if nothing was.
 */
package com.raltatia.datacollection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.base.TimeFixedLocation;

/**
 * Singleton over the "oscontribution" preferences of the SDK context. RaltaTiaNdcSdk.context
 * must be set before any call.
 */
public class PreferenceManager {

    public static class LocationPrefKey {


    }

    public static PreferenceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
    // Lazy initialization holder class idiom for static fields
    public static final class InstanceHolder {
        public static final PreferenceManager INSTANCE = new PreferenceManager();
    }

    /**
     * Looked up on each call rather than held in a field.
     */
    public final SharedPreferences getPrefs() {
        return RaltaTiaNdcSdk.context.getSharedPreferences("oscontribution", Context.MODE_PRIVATE);
    }

    /**
     * 0 when the key was never stored.
     */
    public long getConfigDownloadTime() {
        return getPrefs().getLong("config_download_time", 0L);
    }

    public final double getDouble(String key) {
        try {
            // A missing key yields bits 0, which decode to 0.0.
            return Double.longBitsToDouble(getPrefs().getLong(key, 0));
        } catch (ClassCastException e) {

            try {
                // A float entry under this key makes getLong throw; the float is widened,
                // rewritten as long bits so later reads take the first path, and returned, so 0.1f
                // comes back as 0.10000000149011612.
                double value = getPrefs().getFloat(key, 0);
                getPrefs().edit().putLong(key, Double.doubleToLongBits(value)).apply();
                return value;
            } catch (Exception e_) {

                // Any other failure also gives 0.0.
                return 0.0d;
            }
        }
    }

    public void saveLocation(TimeFixedLocation location) {
        if (location == null) return;

        SharedPreferences.Editor editor = getPrefs().edit();

        editor.putFloat("location_accuracy", location.accuracy);
        // Altitude, longitude and latitude keep full double precision as long bits, while
        // accuracy, speed and bearing fit in float entries.
        editor.putLong("location_altitude", Double.doubleToLongBits(location.altitude));
        editor.putFloat("location_speed", location.speed);
        editor.putFloat("location_bearing", location.bearing);
        editor.putLong("location_longitude", Double.doubleToLongBits(location.longitude));
        editor.putLong("location_latitude", Double.doubleToLongBits(location.latitude));
        editor.putString("location_provider", location.provider);
        editor.putLong("location_time", location.time);
        editor.putLong("location_utc_time", location.utcTime);
        editor.putInt("location_sat", location.satellites);
        editor.putBoolean("location_mocking_enabled", location.mockingEnabled);

        // apply commits all fields together in memory and writes them to disk in the background.
        editor.apply();
    }

    public TimeFixedLocation loadLocation() {
        // Never returns null; with nothing saved, every number is 0 except satellites at -1, and
        // mocking is false.
        TimeFixedLocation result = new TimeFixedLocation("saved");
        SharedPreferences preferences = getPrefs();
        result.accuracy = preferences.getFloat("location_accuracy", 0f);
        result.altitude = Double.longBitsToDouble(preferences.getLong("location_altitude", 0l));
        result.speed = preferences.getFloat("location_speed", 0f);
        result.bearing = preferences.getFloat("location_bearing", 0f);
        result.longitude = Double.longBitsToDouble(preferences.getLong("location_longitude", 0l));
        result.latitude = Double.longBitsToDouble(preferences.getLong("location_latitude", 0l));
        result.time = preferences.getLong("location_time", 0);
        result.utcTime = preferences.getLong("location_utc_time", 0);
        result.satellites = preferences.getInt("location_sat", -1);
        result.mockingEnabled = preferences.getBoolean("location_mocking_enabled", false);
        return result;
    }
}
