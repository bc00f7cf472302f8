/*
 * Maps the packet counters of a ping summary (transmitted, received, loss and time) to a JSON
 * object and back, one key per property. Both directions take non-null input, and reading has no
 * defaults, so every key must be present.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PingIcmpInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class PingPacketSerializer : ItemSerializer<PingIcmpInfo.PingSummary.PingPacket> {

    companion object {}

    override fun serialize(
        src: PingIcmpInfo.PingSummary.PingPacket,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonObject().apply {
            addProperty("transmitted", src.transmitted)
            addProperty("received", src.received)
            addProperty("loss", src.loss)
            addProperty("time", src.time)
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): PingIcmpInfo.PingSummary.PingPacket {
        // The element must be a JSON object, or this cast throws ClassCastException.
        return DeserializedPingPacket(json as JsonObject)
    }

    private class DeserializedPingPacket(json: JsonObject) :
        PingIcmpInfo.PingSummary.PingPacket {
        /**
         * get returns null for an absent key, and the call on it then throws, so any missing
         * counter makes the whole deserialization fail.
         */
        override val transmitted: Int = json.get("transmitted").asInt
        override val received: Int = json.get("received").asInt
        override val loss: Double = json.get("loss").asDouble
        override val time: Int = json.get("time").asInt
    }
}
