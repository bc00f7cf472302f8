/*
 * SharedPreferences helpers for lazily created strings, nullable booleans stored as absent keys,
 * and objects saved as JSON strings through JsonConverter.
 */
package io.bravovia.internal.extensions

import android.content.SharedPreferences
import androidx.core.content.edit
import io.bravovia.BravoviaLog
import io.bravovia.utils.JsonConverter
import java.lang.reflect.Type
import kotlin.jvm.javaObjectType
import kotlin.reflect.KClass

/**
 * Runs fallback only when the key holds no string; the new value is saved with edit, which applies
 * asynchronously, and is returned at once.
 */
fun SharedPreferences.getOrPutString(key: String, fallback: () -> String): String {
    val value = getString(key, null)
    if (value != null) {
        return value
    }

    return fallback().also {
        edit { putString(key, it) }
    }
}

/**
 * Returns null when the key is absent, so a missing flag stays distinct from a stored false.
 */
fun SharedPreferences.getBooleanOrNull(key: String, defValue: Boolean): Boolean? {
    return if (contains(key)) getBoolean(key, defValue) else null
}

fun SharedPreferences.Editor.putBooleanOrRemove(key: String, value: Boolean?): SharedPreferences.Editor {
    return if (value != null)
        putBoolean(key, value)
    else
        remove(key)
}

fun <T : Any> SharedPreferences.Editor.putObject(
    key: String,
    value: T?,
    clazz: KClass<T>
): SharedPreferences.Editor =
    putObject(key, value, clazz.javaObjectType)

/**
 * If conversion fails, the error is logged and null is written, which SharedPreferences treats as
 * removing the key.
 */
fun <T> SharedPreferences.Editor.putObject(
    key: String,
    value: T?,
    type: Type
): SharedPreferences.Editor =
    putString(key, runCatching { JsonConverter.toJson(value, type) }
        .onFailure { BravoviaLog.e("Failed to convert object to JSON", it) }
        .getOrNull())

fun <T : Any> SharedPreferences.getObject(
    key: String,
    clazz: KClass<T>
): T? = getObject(key, clazz.javaObjectType)

/**
 * A missing key and a parse failure both yield null.
 */
fun <T> SharedPreferences.getObject(
    key: String,
    type: Type
): T? = runCatching { getString(key, null)?.let { JsonConverter.fromJson<T?>(it, type) } }.getOrNull()
