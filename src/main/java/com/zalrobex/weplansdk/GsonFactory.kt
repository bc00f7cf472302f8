package com.zalrobex.weplansdk

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zalrobex.sdk.core.domain.serializer.GsonSerializer

/**
 * Hands out the JSON serializer of a model class: a Gson-backed one that uses the class's own
 * converter when [ItemSerializerProvider] has one. For a list of classes it gives a Gson that
 * uses the converter of each.
 */
object GsonFactory {

    val instance: GsonFactory
        get() = this

    fun <T> create(clazz: Class<T>): Serializer<T> = serializerOf(clazz)

    fun <T> getGson(clazz: Class<T>): Serializer<T> = serializerOf(clazz)

    fun <T> createOrNull(clazz: Class<T>): Serializer<T> = serializerOf(clazz)

    fun create(classes: List<Class<*>>): Gson = GsonBuilder().apply {
        classes.forEach { clazz ->
            ItemSerializerProvider.getSerializer(clazz)?.let { registerTypeHierarchyAdapter(clazz, it) }
        }
    }.create()

    // GsonSerializer reads and writes through the class it is given, so it serves any T
    @Suppress("UNCHECKED_CAST")
    private fun <T> serializerOf(clazz: Class<T>): Serializer<T> = GsonSerializer(clazz) as Serializer<T>
}
