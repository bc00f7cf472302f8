/*
 * Converts WifiScan to and from JSON. Serialization skips an empty ssid or bssid and a null
 * centerFrequency, and a null scan gives an empty JsonObject rather than null. JsonWifiScan reads
 * ssid and bssid once at construction, defaulting to empty strings. The other fields are parsed
 * from the stored JsonObject on every getter call.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ChannelWidth
import com.zalrobex.weplansdk.WifiScan
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class ScanWifiSerializer: ItemSerializer<WifiScan> {

    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): WifiScan {
        return JsonWifiScan((element as JsonObject))
    }

    override fun serialize(
        wifi: WifiScan?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            wifi?.let {
                if(it.ssid.isNotEmpty()) {
                    addProperty("ssid", it.ssid)
                }

                if(it.bssid.isNotEmpty()) {
                    addProperty("bssid", it.bssid)
                }

                addProperty("frequency", it.frequency)
                it.centerFrequency?.let { cf ->
                    addProperty("centerFrequency", cf)
                }
                addProperty("rssi", it.rssi)
                // The width is stored as its toString text and read back with
                // ChannelWidth.fromString, so both must agree on that text.
                addProperty("channelWidth", it.channelWidth.toString())
                addProperty("elapsedTime", it.elapsedTime)
                addProperty("security", it.security)
            }

        }
    }

    private class JsonWifiScan(private val json: JsonObject) : WifiScan {
        /**
         * An absent key becomes an empty string, the same value serialize treats as absent, so an
         * empty ssid round-trips unchanged.
         */
        override val ssid: String = if (json.has("ssid")) json.get("ssid").asString else ""
        override val bssid: String = if (json.has("bssid")) json.get("bssid").asString else ""
        /**
         * This key is required: a missing rssi throws on each access, not when the object is
         * built.
         */
        override val rssi: Int
            get() = json.get("rssi").asInt

        override val frequency: Int
            get() = json.get("frequency").asInt

        override val elapsedTime: Long
            get() = json.get("elapsedTime").asLong

        override val channelWidth: ChannelWidth
            get() = ChannelWidth.fromString(json.get("channelWidth").asString)

        /**
         * This is null only when the key is absent, matching serialize, which omits a null
         * centerFrequency.
         */
        override val centerFrequency: Int?
            get() = if(json.has("centerFrequency")) {
                json.get("centerFrequency").asInt
            } else {
                null
            }

        override val security: String
            get() = json.get("security").asString
    }
}
