/*
 * Converts WifiProviderSettings to and from a JsonObject. serialize writes all seven settings,
 * with the date as its millis value and both SSID lists as JSON arrays. deserialize wraps the
 * object in JsonWifiProviderSettings, which reads each key once at construction. Any missing key
 * takes the matching WifiProviderSettings.Default value. A null input gives null in either
 * direction.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.WifiProviderSettings
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class WifiProviderSettingsSerializer : ItemSerializer<WifiProviderSettings> {

    companion object {
        /**
         * A TypeToken keeps the List<String> element type that erasure would drop, so Gson can
         * build and read the SSID lists.
         */
        private val stringListType = object: TypeToken<List<String>>() {}.type
        private val gson = GsonBuilder().create()
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WifiProviderSettings? {
        // A non-object element fails the cast with ClassCastException.
        return json?.let { JsonWifiProviderSettings(json as JsonObject) }
    }

    private class JsonWifiProviderSettings(json: JsonObject) : WifiProviderSettings {
        override val ssidInfoEnabled = json.get("ssidInfoEnabled")?.asBoolean ?: WifiProviderSettings.Default.ssidInfoEnabled
        /**
         * The date is stored as its millis and rebuilt with WeplanDate(millis). Only a missing key
         * falls back to the default date; a stored zero is kept as zero.
         */
        override val databaseUpdateDate = json.get("databaseUpdateMillis")?.asLong?.let { WeplanDate(it) } ?: WifiProviderSettings.Default.databaseUpdateDate
        override val unknownWifiValidDays = json.get("unknownWifiValidDays")?.asInt ?: WifiProviderSettings.Default.unknownWifiValidDays
        override val knownWifiValidDays = json.get("knownWifiValidDays")?.asInt ?: WifiProviderSettings.Default.knownWifiValidDays
        override val updateOnInvalidation = json.get("updateOnInvalidation")?.asBoolean ?: WifiProviderSettings.Default.updateOnInvalidation
        /**
         * An absent key gives the default list, while an empty array yields an empty list, not the
         * default. A key holding a non-array value makes asJsonArray throw.
         */
        override val wifiOffloadingSsidList = json.get("wifiOffloadingSsidList")?.asJsonArray?.let { gson.fromJson<List<String>>(it, stringListType) } ?: WifiProviderSettings.Default.wifiOffloadingSsidList
        override val wifiOffloadingSsidHashList = json.get("wifiOffloadingSsidHashList")?.asJsonArray?.let { gson.fromJson<List<String>>(it, stringListType) } ?: WifiProviderSettings.Default.wifiOffloadingSsidHashList
    }

    override fun serialize(src: WifiProviderSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {

        return src?.let {
            JsonObject().apply {
                // Every setting is written, default values included, so reading the result back
                // never needs the Default fallbacks.
                addProperty("ssidInfoEnabled", it.ssidInfoEnabled)
                addProperty("databaseUpdateMillis", it.databaseUpdateDate.millis)
                addProperty("unknownWifiValidDays", it.unknownWifiValidDays)
                addProperty("knownWifiValidDays", it.knownWifiValidDays)
                addProperty("updateOnInvalidation", it.updateOnInvalidation)
                add("wifiOffloadingSsidList", gson.toJsonTree(it.wifiOffloadingSsidList, stringListType))
                add("wifiOffloadingSsidHashList", gson.toJsonTree(it.wifiOffloadingSsidHashList, stringListType))
            }
        }
    }

}
