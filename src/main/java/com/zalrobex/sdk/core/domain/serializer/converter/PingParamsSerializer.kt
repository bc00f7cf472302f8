/*
 * Converts PingParams to a JSON object with count, intervalMillis and packetSize and back, keeping
 * the interval in seconds in memory and in milliseconds in JSON. Null maps to null both ways, and
 * on read each absent key takes its value from the PingSettings companion.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.ping.model.PingSettings
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PingParams
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class PingParamsSerializer : ItemSerializer<PingParams> {

    companion object

    override fun serialize(src: PingParams?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        return if(src == null) {
            null
        } else {
            // For example, interval 0.5 is written as intervalMillis 500.0, as a Double because
            // interval is a Double.
            JsonObject().apply {
                addProperty("count", src.count)
                // The interval is held in seconds and stored in milliseconds
                addProperty("intervalMillis", src.interval * 1000)
                addProperty("packetSize", src.packetSize)
            }
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): PingParams? {
        return if(json == null) {
            null
        } else {
            // A non-object element throws ClassCastException at this cast.
            DeserializedPingParams(json as JsonObject)
        }
    }

    private class DeserializedPingParams(json: JsonObject): PingParams {
        override val count: Int =
            json.get("count")?.asInt ?: PingSettings.Companion.count

        /**
         * The stored milliseconds are read as an Int, so a fraction is dropped before dividing:
         * 1.2345 s is written as 1234.5 and read back as 1234 / 1000.0 = 1.234 s.
         */
        override val interval: Double =
            json.get("intervalMillis")?.asInt?.div(1000.0)
                ?: PingSettings.Companion.interval

        override val packetSize: Int =
            json.get("packetSize")?.asInt ?: PingSettings.Companion.packetSize
    }
}
