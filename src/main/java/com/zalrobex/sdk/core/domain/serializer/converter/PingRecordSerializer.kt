/*
 * Maps one ping reply record (packet size, url, ip, ICMP sequence, TTL, time and truncated flag)
 * to a flat JSON object and back. Both directions need non-null input. On read, every key except
 * truncated must be present; truncated defaults to false when absent, so records written without
 * that key still load.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PingIcmpInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class PingRecordSerializer : ItemSerializer<PingIcmpInfo.PingRecord> {
    
    companion object {}

    override fun serialize(
        src: PingIcmpInfo.PingRecord,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonObject().apply {
            addProperty("packetSize", src.packetSize)
            addProperty("url", src.url)
            addProperty("ip", src.ip)
            addProperty("icmpSeq", src.icmpSeq)
            addProperty("ttl", src.ttl)
            addProperty("time", src.time)
            addProperty("truncated", src.truncated)
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): PingIcmpInfo.PingRecord {
        // The element must be a JSON object, or this cast throws ClassCastException.
        return DeserializedPingRecord(json as JsonObject)
    }

    private class DeserializedPingRecord(json: JsonObject) :
        PingIcmpInfo.PingRecord {
        /**
         * These six keys are required: get returns null for an absent key, and the following
         * as-call then throws, failing the whole record.
         */
        override val packetSize: Int = json.get("packetSize").asInt
        override val url: String = json.get("url").asString
        override val ip: String = json.get("ip").asString
        override val icmpSeq: Int = json.get("icmpSeq").asInt
        override val ttl: Int = json.get("ttl").asInt
        override val time: Double = json.get("time").asDouble
        /**
         * The only optional key; its absence reads as not truncated.
         */
        override val truncated: Boolean = json.get("truncated")?.asBoolean ?: false
    }
}
