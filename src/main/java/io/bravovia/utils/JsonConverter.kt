package io.bravovia.utils

import io.bravovia.internal.extensions.GsonProvider
import java.lang.reflect.Type

/**
 * Converts values to and from JSON text with the shared Gson instance.
 */
internal object JsonConverter {
    fun <T> toJson(value: T, type: Type): String = GsonProvider.gson().toJson(value, type)

    fun <T> fromJson(json: String, type: Type): T = GsonProvider.gson().fromJson(json, type)
}
