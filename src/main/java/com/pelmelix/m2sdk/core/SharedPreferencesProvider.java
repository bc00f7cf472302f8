package com.pelmelix.m2sdk.core;

import android.content.SharedPreferences;

/**
 * A data store backed by SharedPreferences.
 */
public interface SharedPreferencesProvider {

    SharedPreferences getSharedPreferences();
}
