/*
 * Converts TraceRouteParams to and from a Gson JsonObject of four integer properties. A private
 * implementation reads each key once and uses DefaultTraceRouteParams for any key that is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteParams
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class TraceRouteParamsSerializer : ItemSerializer<TraceRouteParams> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TraceRouteParams? = json?.let {
        // A null element gives null, and a non-object element fails on the cast.
        JsonTraceRouteParams(it as JsonObject)
    }

    override fun serialize(
        src: TraceRouteParams?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = src?.let {
        JsonObject().apply {
            // The key names do not match the property names: packetSize goes under "maxHops",
            // timeout under "probesPerHop", attempts under "probeTimeoutSeconds" and maxHops under
            // "probeSizeBytes". The reader uses the same pairing, so editing a key on one side
            // only would move values between properties.
            addProperty("maxHops", it.packetSize)
            addProperty("probesPerHop", it.timeout)
            addProperty("probeTimeoutSeconds", it.attempts)
            addProperty("probeSizeBytes", it.maxHops)
        }
    }

    private class JsonTraceRouteParams(json: JsonObject): TraceRouteParams {

        /**
         * Each property defaults on its own, so {"maxHops": 64} gives packetSize 64 and the other
         * three values from DefaultTraceRouteParams.
         */
        override val packetSize: Int = json["maxHops"]?.asInt ?: TraceRouteParams.DefaultTraceRouteParams.packetSize
        override val timeout: Int = json["probesPerHop"]?.asInt ?: TraceRouteParams.DefaultTraceRouteParams.timeout
        override val attempts: Int = json["probeTimeoutSeconds"]?.asInt ?: TraceRouteParams.DefaultTraceRouteParams.attempts
        override val maxHops: Int = json["probeSizeBytes"]?.asInt ?: TraceRouteParams.DefaultTraceRouteParams.maxHops

        /**
         * Delegates to the interface's default implementation.
         */
        override fun toJsonString(): String {
            return super.toJsonString()
        }

    }
}
