/*
 * Converts a ConnectedDevice to and from a JSON object with "ip" and "mac" strings, mapping null
 * to null in both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ConnectedDevice
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class ConnectedDeviceSerializer : ItemSerializer<ConnectedDevice> {
    /**
     * ip and mac are read from the JSON only on the first getter call and then cached by lazy, so
     * a missing key fails at that call, not during deserialize.
     */
    private class JsonConnectedDevice(json: JsonObject): ConnectedDevice {
        private val rawIpLazy = lazy {
            json["ip"].asString
        }
        private val rawIp: String
            get() = rawIpLazy.value


        private val rawMacLazy = lazy {
            json["mac"].asString
        }

        private val rawMac: String
            get() = rawMacLazy.value


        override fun getIp(): String = rawIp
        override fun getMac(): String = rawMac
    }

    override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): ConnectedDevice? {
        return if (element == null) {
            null
        } else {
            // Any non-null element must be a JSON object, or the cast throws.
            JsonConnectedDevice(element as JsonObject)
        }
    }

    override fun serialize(connectedDevice: ConnectedDevice?, type: Type?, context: JsonSerializationContext?): JsonElement? = connectedDevice?.let {

        JsonObject().apply {
            this.addProperty("ip", it.getIp())
            this.addProperty("mac", it.getMac())

        }
    }

    companion object
}
