package com.pelmelix.m2sdk.business.repositories;

import com.pelmelix.m2sdk.core.SharedPreferencesProvider;

public abstract class RepositoryKeys {
    /**
     * Check if the Data Store contains a key
     * @param dataStore DataStore
     * @param key Key to check
     * @return True if Data Store contains the key, otherwise false
     */
    public static boolean hasKey(SharedPreferencesProvider dataStore, String key) {
        // Reads the full preferences map, so a key stored with a null value still counts as
        // present.
        return dataStore.getSharedPreferences().getAll().containsKey(key);
    }
}
