/*
 * Converts round-trip-time statistics min, max, avg and mDev to a JSON object with the same key
 * names and back. Values pass through unrounded and no -1.0 marker is filtered, unlike the jitter
 * converter. Both directions need non-null input.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PingIcmpInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class PingRttSerializer : ItemSerializer<PingIcmpInfo.PingSummary.PingRtt> {

    companion object {}

    override fun serialize(
        src: PingIcmpInfo.PingSummary.PingRtt,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonObject().apply {
            addProperty("min", src.min)
            addProperty("max", src.max)
            addProperty("avg", src.avg)
            addProperty("mDev", src.mDev)
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): PingIcmpInfo.PingSummary.PingRtt {
        // The element must be a JSON object, or this cast throws ClassCastException.
        return DeserializedPingRtt(json as JsonObject)
    }

    private class DeserializedPingRtt(jsonObject: JsonObject) :
        PingIcmpInfo.PingSummary.PingRtt {
        /**
         * All four keys are required; an absent one makes get return null, and the asDouble call
         * on it throws.
         */
        override val min: Double = jsonObject.get("min").asDouble
        override val max: Double = jsonObject.get("max").asDouble
        override val avg: Double = jsonObject.get("avg").asDouble
        override val mDev: Double = jsonObject.get("mDev").asDouble
    }
}
