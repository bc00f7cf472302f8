/*
 * Converts ThroughputSampling to and from JSON holding a sample count, a sample period in
 * milliseconds and a list of connection types. Connection types travel as their integer value.
 * They are turned into a JSON array through the companion's lazily built Gson and its List<Int>
 * type token, and mapped back with ConnectionType2.get when read. JsonThroughputSampling parses
 * everything once at construction and falls back to ThroughputSampling.default for each missing
 * key.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ConnectionType2
import com.zalrobex.weplansdk.ThroughputSampling
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class ThroughputSamplingSerializer : ItemSerializer<ThroughputSampling> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ThroughputSampling? {
        return json?.let { JsonThroughputSampling(it as JsonObject) }
    }

    override fun serialize(
        src: ThroughputSampling?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("sampleCounter", it.getSampleCounter())
                addProperty("sampleMillis", it.getSampleMillis())
                // Only each type's value is stored, so reading it back depends on
                // ConnectionType2.get mapping that number to the same entry.
                add("connectionTypeList", gson.toJsonTree(it.getConnectionTypeList().map { cn -> cn.value }, listType))
            }
        }
    }

    private class JsonThroughputSampling(json: JsonObject) : ThroughputSampling {

        private val sampleCounter: Int = json.get("sampleCounter")?.asInt ?: ThroughputSampling.default.getSampleCounter()
        private val sampleMillis: Long = json.get("sampleMillis")?.asLong?: ThroughputSampling.default.getSampleMillis()

        /**
         * The unchecked cast relies on listType. getAsJsonArray returns null for a missing key,
         * which selects the default list, while an empty array yields an empty list rather than
         * the default.
         */
        @Suppress("UNCHECKED_CAST")
        private val connectionTypes: List<ConnectionType2> = json.getAsJsonArray("connectionTypeList")?.let { arr ->
            (gson.fromJson<Any>(arr, listType) as List<Int>).map { i ->
                ConnectionType2.get(i)
            }
        } ?: ThroughputSampling.default.getConnectionTypeList()

        override fun getSampleCounter(): Int {
            return sampleCounter
        }

        override fun getSampleMillis(): Long {
            return sampleMillis
        }

        override fun getConnectionTypeList(): List<ConnectionType2> {
            return connectionTypes
        }
    }

    companion object {

        /**
         * Created on first use and shared by serialize and every JsonThroughputSampling instance.
         */
        private val gson: Gson by lazy {
            GsonBuilder().create()
        }

        /**
         * Captures the generic List<Int> type that a plain class literal would erase, so Gson
         * reads array elements as integers.
         */
        private val listType: Type = object : TypeToken<List<Int>>(){}.type

    }
}
