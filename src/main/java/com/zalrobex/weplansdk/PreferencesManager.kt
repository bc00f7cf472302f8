package com.zalrobex.weplansdk

import android.content.SharedPreferences

/**
 * Reads and writes the SDK's values in shared preferences.
 */
class PreferencesManager(private val preferences: SharedPreferences) {

    fun getString(key: String, defaultValue: String): String =
        preferences.getString(key, defaultValue) ?: defaultValue

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
