package com.solmetro.sdk.locationdata.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's stored settings and location batches, kept in its own SharedPreferences file.
 */
public class PreferenceManager {

    private static final String PREFS_NAME = "com.solmetro.sdk.locationdata";
    private static final String KEY_TIME_LAST_UPLOADED = "time_last_uploaded";
    private static final String KEY_LOCATION_BATCH_KEYS = "location_batch_keys";

    private final SharedPreferences preferences;

    public PreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public long getPreftimeLastUploaded() {
        return preferences.getLong(KEY_TIME_LAST_UPLOADED, 0L);
    }

    public void setPreftimeLastUploaded(long time) {
        preferences.edit().putLong(KEY_TIME_LAST_UPLOADED, time).apply();
    }

    /**
     * Comma-separated batch keys, oldest first; null when none is stored.
     */
    public String getPrefLocationBatchKeysString() {
        return preferences.getString(KEY_LOCATION_BATCH_KEYS, null);
    }

    public void setPrefLocationBatchKeysString(String keys) {
        preferences.edit().putString(KEY_LOCATION_BATCH_KEYS, keys).apply();
    }

    /**
     * Returns a copy of the batch stored under key, which callers may change, or null when there
     * is none.
     */
    public Set<String> getPrefLocationDataSet(String key) {
        Set<String> set = preferences.getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    /**
     * A null set removes the batch.
     */
    public void setPrefLocationDataSet(String key, Set<String> set) {
        preferences.edit().putStringSet(key, set).apply();
    }
}
