/*
 * Base for listeners on the app's default shared preferences: register stores the application
 * context, attaches this listener and calls onPreferencesRegistered, reporting success as a
 * Boolean. Unregister detaches the listener, resets the flag and calls onPreferencesUnregistered.
 * Subclasses should read context only after a successful register.
 */
package io.bravovia.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import io.bravovia.atomic.AtomicFlag

/**
 * Allows the child class to execute functionality when a preference changes.
 */
abstract class PreferenceChangeWatcher : SharedPreferences.OnSharedPreferenceChangeListener {
    private val flag = AtomicFlag()

    protected lateinit var context: Context

    protected open fun onPreferencesUnregistered(sp: SharedPreferences) {
        /* optional override */
    }

    protected open fun onPreferencesRegistered(sp: SharedPreferences) {
        /* optional override */
    }

    fun unregister(context: Context) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        runCatching {
            sp.unregisterOnSharedPreferenceChangeListener(this)
        }
        flag.reset()
        onPreferencesUnregistered(sp)
    }

    fun register(context: Context) = runCatching {
        // Any exception in this block, including one from flag.require(), makes register return
        // false; if it comes from flag.require(), context is never set.
        flag.require()
        this.context = context.applicationContext
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.registerOnSharedPreferenceChangeListener(this)
        onPreferencesRegistered(sp)
    }.isSuccess
}
