/*
 * Converts ping settings to and from a Gson JSON object for the item serializer contract. Writing
 * copies each setting into a named property, and the URL list becomes a string array through one
 * shared Gson instance. Reading wraps the object in a read-only view whose properties are all
 * filled when it is built. Any key that is absent falls back to the matching value in
 * PingSettings.default.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.ping.model.PingSettings
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PingSettingsSerializer : ItemSerializer<PingSettings> {

    companion object {
        /**
         * Built on first use and shared by every instance of this serializer, so serialize and the
         * reading wrapper never build a Gson each call.
         */
        private val gsonLazy = lazy { GsonBuilder().create() }
        private val gson: Gson get() = gsonLazy.value
        /**
         * The captured type keeps the String element type, which erasure would otherwise drop, so
         * Gson writes and reads a plain JSON string array.
         */
        private val urlListType: Type = object : TypeToken<List<String>>() {}.type
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PingSettings? {
        // A null element yields null rather than a settings object; any other element is expected
        // to be a JSON object.
        val jsonPingSettings = json as JsonObject? ?: return null
        return JsonPingSettings(jsonPingSettings)
    }

    override fun serialize(src: PingSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        val item = src ?: return null
        return JsonObject().apply {
            // The list goes through Gson rather than addProperty because JsonObject only takes
            // primitives there.
            add("urlList", gson.toJsonTree(item.urlList, urlListType))
            addProperty("enabledIpv6Mobile", item.isEnabledIpv6Mobile)
            addProperty("enabledIpv6Wifi", item.isEnabledIpv6Wifi)
            addProperty("percentageIpv6", item.percentageIpv6)
            addProperty("count", item.count)
            // The stored value is multiplied by 1000 on the way out, so 2.5 is written as 2500.0;
            // the reading side divides by 1000 to undo it.
            addProperty("intervalMillis", item.intervalMillis * 1000) // Seconds to Millis
            addProperty("banTimeMinutes", item.banTimeMinutes)
            addProperty("saveRecords", item.isSaveRecords)
            addProperty("packetSize", item.packetSize)
        }
    }

    /**
     * Every property is evaluated once, in the constructor, so later edits to the source
     * JsonObject do not show through.
     */
    private class JsonPingSettings(json: JsonObject) : PingSettings {
        override val isEnabledIpv6Mobile: Boolean =
            json["enabledIpv6Mobile"]?.asBoolean
                ?: PingSettings.default.isEnabledIpv6Mobile

        override val isEnabledIpv6Wifi: Boolean =
            json["enabledIpv6Wifi"]?.asBoolean
                ?: PingSettings.default.isEnabledIpv6Wifi

        override val percentageIpv6: Float =
            json["percentageIpv6"]?.asFloat
                ?: PingSettings.default.percentageIpv6

        /**
         * When urlList is absent, getAsJsonArray gives null, fromJson returns null for it, and the
         * default list is used.
         */
        override val urlList: List<String> =
            gson.fromJson(json.getAsJsonArray("urlList"), urlListType)
                ?: PingSettings.default.urlList

        override val count: Int =
            json["count"]?.asInt
                ?: PingSettings.default.count

        /**
         * The number is read as an Int and then divided by 1000.0, so 2500 becomes 2.5; any part
         * below one whole unit of the written value is dropped by the Int read.
         */
        override val intervalMillis: Double =
            json["intervalMillis"]?.asInt?.div(1000.toDouble()) // Millis to seconds
                ?: PingSettings.default.intervalMillis

        override val banTimeMinutes: Int =
            json["banTimeMinutes"]?.asInt
                ?: PingSettings.default.banTimeMinutes

        override val isSaveRecords: Boolean =
            json["saveRecords"]?.asBoolean
                ?: PingSettings.default.isSaveRecords

        override val packetSize: Int =
                json["packetSize"]?.asInt
                    ?: PingSettings.default.packetSize

    }
}
