/*
 * Reads a String from a Bundle, using the typed getSerializable on Android 13 and later; a
 * non-String value or any exception yields null.
 */
package io.bravovia.internal.extensions

import android.os.Build
import android.os.Bundle
import java.io.Serializable

fun Bundle.getStringSafely(key: String): String? = runCatching<String?> {
    return@runCatching if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, Serializable::class.java) as? String
    } else {
        @Suppress("DEPRECATION")
        get(key) as? String
    }
}.getOrNull()
