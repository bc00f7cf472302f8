/*
 * Converts download stream statistics to and from Gson JSON trees, and a nested adapter handles
 * each header as a name/value pair. Serialization builds a flat object from the stat's getters and
 * turns the header list into an array through a private Gson instance that knows the header
 * adapter. Deserialization wraps the incoming object in a read-only implementation whose
 * properties are all read once, at construction. Missing numeric fields read back as 0, except
 * timeToFirstBodyByte, which uses a -1 marker that the write side omits.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.DownloadStreamStat
import com.zalrobex.weplansdk.Header
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class DownloadStreamStatSerializer : ItemSerializer<DownloadStreamStat> {

    companion object {
        /**
         * The TypeToken keeps the List<Header> element type that erasure would otherwise drop, so
         * Gson can pick the Header adapter for each element; both serialize and deserialize use
         * the same token.
         */
        private val headerListType = object : TypeToken<List<Header>>() {}.type

        /**
         * This instance is shared by serialize and DeserializedStreamStat. Hierarchy registration
         * makes HeaderSerializer apply to any Header implementation, including DeserializedHeader,
         * not only to the interface type itself.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(Header::class.java, HeaderSerializer())
            .create()
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DownloadStreamStat? {
        val jsonObject = json ?: return null

        // A null element returns null above, but any other non-object element fails this cast with
        // ClassCastException.
        return DeserializedStreamStat(jsonObject as JsonObject)
    }

    override fun serialize(src: DownloadStreamStat?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        val stat = src ?: return null

        return JsonObject().apply {
            addProperty("streamId", stat.streamId)
            addProperty("chunkId", stat.chunkId)
            addProperty("timeToFirstByte", stat.timeToFirstByte)
            val timeToFirstBodyByte = stat.timeToFirstBodyByte
            // Negative values are left out, so a stat with -1 writes no key and reads back as -1
            // through the default in DeserializedStreamStat, while 0 is still written.
            if (timeToFirstBodyByte >= 0) {
                addProperty("timeToFirstBodyByte", timeToFirstBodyByte)
            }
            addProperty("timeToLastByte", stat.timeToLastByte)
            addProperty("bytes", stat.bytes)
            // Each header passes through HeaderSerializer.serialize, giving an array of objects
            // with "name" and "value" keys.
            add("headers", gson.toJsonTree(stat.headers, headerListType))
            addProperty("headersTime", stat.headersTime)
            addProperty("slowStartTime", stat.slowStartTime)
            addProperty("packagesCount", stat.packagesCount)
            addProperty("timeBetweenPackagesSumMicros", stat.timeBetweenPackagesSumMicros)
            addProperty("timeBetweenPackagesAverageMicros", stat.timeBetweenPackagesAverageMicros)
            addProperty("timeBetweenPackagesStDevMicros", stat.timeBetweenPackagesStDevMicros)
            addProperty("timeBetweenPackagesMinMicros", stat.timeBetweenPackagesMinMicros)
            addProperty("timeBetweenPackagesMaxMicros", stat.timeBetweenPackagesMaxMicros)
        }
    }

    private class HeaderSerializer : ItemSerializer<Header> {

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Header? {
            val jsonObject = json ?: return null
            return DeserializedHeader(jsonObject as JsonObject)
        }

        override fun serialize(src: Header?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            val header = src ?: return null
            return JsonObject().apply {
                addProperty("name", header.name)
                addProperty("value", header.value)
            }
        }

        private class DeserializedHeader(json: JsonObject) : Header {
            /**
             * Absent keys become empty strings, so the non-null String properties always hold a
             * value.
             */
            override val name: String = json["name"]?.asString ?: ""
            override val value: String = json["value"]?.asString ?: ""
        }
    }

    private class DeserializedStreamStat(json: JsonObject) : DownloadStreamStat {
        override val streamId: Int = json["streamId"]?.asInt ?: 0
        override val chunkId: Int = json["chunkId"]?.asInt ?: 0
        override val timeToFirstByte: Long = json["timeToFirstByte"]?.asLong ?: 0L
        /**
         * The default is -1 rather than 0 to match the serialize rule that omits negative values,
         * so an omitted key restores the same value.
         */
        override val timeToFirstBodyByte: Long = json["timeToFirstBodyByte"]?.asLong ?: -1L
        override val timeToLastByte: Long = json["timeToLastByte"]?.asLong ?: 0L
        override val bytes: Long = json["bytes"]?.asLong ?: 0L
        /**
         * Each array element is rebuilt through HeaderSerializer.deserialize by the companion
         * gson, so headers come back as DeserializedHeader instances.
         */
        override val headers: List<Header> = gson.fromJson(json.getAsJsonArray("headers"), headerListType)
        override val headersTime: Long = json["headersTime"]?.asLong ?: 0L
        override val slowStartTime: Long = json["slowStartTime"]?.asLong ?: 0L
        override val packagesCount: Int = json["packagesCount"]?.asInt ?: 0
        override val timeBetweenPackagesSumMicros: Long = json["timeBetweenPackagesSumMicros"]?.asLong ?: 0
        override val timeBetweenPackagesAverageMicros: Double = json["timeBetweenPackagesAverageMicros"]?.asDouble ?: 0.0
        override val timeBetweenPackagesStDevMicros: Double = json["timeBetweenPackagesStDevMicros"]?.asDouble ?: 0.0
        override val timeBetweenPackagesMinMicros: Long = json["timeBetweenPackagesMinMicros"]?.asLong ?: 0
        override val timeBetweenPackagesMaxMicros: Long = json["timeBetweenPackagesMaxMicros"]?.asLong ?: 0
    }
}
