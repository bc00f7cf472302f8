package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.serializer.GsonSerializer

/**
 * Hands out the JSON serializer of a model class: a Gson-backed one that uses the class's own
 * converter when [ItemSerializerProvider] has one.
 */
object GsonFactory {

    val instance: GsonFactory
        get() = this

    fun <T> create(clazz: Class<T>): Serializer<T> = serializerOf(clazz)

    fun <T> getGson(clazz: Class<T>): Serializer<T> = serializerOf(clazz)

    fun <T> createOrNull(clazz: Class<T>): Serializer<T> = serializerOf(clazz)

    // GsonSerializer reads and writes through the class it is given, so it serves any T
    @Suppress("UNCHECKED_CAST")
    private fun <T> serializerOf(clazz: Class<T>): Serializer<T> = GsonSerializer(clazz) as Serializer<T>
}
