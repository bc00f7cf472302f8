package com.zalrobex.weplansdk

import com.google.gson.reflect.TypeToken

/**
 * Turns items of one type, or lists of them, into JSON and back.
 */
interface Serializer<T> {
    fun serialize(data: T): String

    fun deserialize(json: String): T?

    fun serializeList(list: List<*>, typeToken: TypeToken<*>): String

    fun deserializeList(json: String, typeToken: TypeToken<*>): List<*>

    fun toJson(data: T): String = serialize(data)

    fun fromJson(json: String): T? = deserialize(json)

    fun toJson(list: List<*>, typeToken: TypeToken<*>): String = serializeList(list, typeToken)

    @Suppress("UNCHECKED_CAST")
    fun <L> fromJson(json: String, typeToken: TypeToken<L>): L? = deserializeList(json, typeToken) as L?
}
