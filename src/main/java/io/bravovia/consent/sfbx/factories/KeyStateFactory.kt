/*
 * Loads the consent state saved as JSON under "key_state" in the default shared preferences and
 * parses it into a KeyState with Gson.
 */
package io.bravovia.consent.sfbx.factories

import android.content.Context
import androidx.preference.PreferenceManager
import io.bravovia.consent.sfbx.models.KeyState
import io.bravovia.internal.extensions.GsonProvider

internal object KeyStateFactory {
    /**
     * Gives null when the key is missing or any step throws.
     */
    fun readKeyState(context: Context): KeyState? = runCatching {
        PreferenceManager.getDefaultSharedPreferences(context)
            .getString("key_state", null)?.let { keyStateJson ->
                GsonProvider.gson().fromJson(keyStateJson, KeyState::class.java)
            }
    }.getOrNull()
}
