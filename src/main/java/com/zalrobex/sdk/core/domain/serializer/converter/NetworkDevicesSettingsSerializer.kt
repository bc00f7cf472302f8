/*
 * Converts NetworkDevicesSettings to and from a two-key JSON object, with the delay stored under
 * minSendTime and the timeout under timeout. Deserializing wraps the JsonObject in a view that
 * reads each key lazily on first access, so a missing or malformed key only fails when that getter
 * is first called.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.NetworkDevicesSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class NetworkDevicesSettingsSerializer: ItemSerializer<NetworkDevicesSettings> {

    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): NetworkDevicesSettings? {
        // A null element gives null, but any non-object element such as a JsonArray makes this
        // cast throw ClassCastException.
        val json = element as JsonObject? ?: return null
        return JsonNetworkDevicesSettings(json)
    }

    override fun serialize(
        settings: NetworkDevicesSettings?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if(settings == null) return null

        return JsonObject().apply {
            addProperty("timeout", settings.timeout)
            addProperty("minSendTime", settings.delay)
        }
    }

    private class JsonNetworkDevicesSettings(json: JsonObject): NetworkDevicesSettings {
        /**
         * JsonObject.get returns null for an absent key, so asLong would throw here on first
         * getDelay call and not at construction.
         */
        private val delayValue: Long by lazy { json.get("minSendTime").asLong }
        private val timeoutValue: Int by lazy { json.get("timeout").asInt }

        override fun getDelay(): Long = delayValue
        override fun getTimeout(): Int = timeoutValue
    }
}
