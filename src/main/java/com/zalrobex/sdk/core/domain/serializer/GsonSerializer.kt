/*
 * Serializes and deserializes values of one class with Gson. It includes only fields marked with
 * @Expose and uses a custom adapter for that class when ItemSerializerProvider supplies one.
 */
package com.zalrobex.sdk.core.domain.serializer

import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.ItemSerializerProvider
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class GsonSerializer(private val clazz: Class<*>) : Serializer<Any?> {

    /**
     * Created on first use and then reused. The adapter is registered for the whole type
     * hierarchy, so subclasses of clazz also go through it.
     */
    private val gsonLazy = lazy {
        GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .apply {
                ItemSerializerProvider.Companion.getSerializer(clazz)?.let {
                    registerTypeHierarchyAdapter(clazz, it)
                }
            }
            .create()
    }

    override fun deserialize(json: String): Any? {
        return getGson().fromJson(json, clazz)
    }

    /**
     * Returns an empty list when parsing fails, whereas deserialize lets Gson's exceptions
     * propagate.
     */
    override fun deserializeList(json: String, typeToken: TypeToken<*>): List<*> {
        return try {
            @Suppress("UNCHECKED_CAST")
            getGson().fromJson<List<Any>>(json, typeToken.type) as List<*>
        } catch (e: Exception) {
            ArrayList<Any>()
        }
    }

    private fun getGson(): Gson {
        return gsonLazy.value
    }

    override fun serialize(data: Any?): String {
        return getGson().toJson(data, clazz)
    }

    override fun serializeList(list: List<*>, typeToken: TypeToken<*>): String {
        return getGson().toJson(list, typeToken.type)
    }
}
