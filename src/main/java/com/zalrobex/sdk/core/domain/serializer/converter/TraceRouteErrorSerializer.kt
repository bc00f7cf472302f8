/*
 * Converts TraceRouteError to and from a two-property Gson JsonObject, storing code under "code"
 * and message under "reason". Deserialization wraps the object in a private implementation that
 * takes any missing property from TraceRouteError.EmptyError.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteError
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class TraceRouteErrorSerializer: ItemSerializer<TraceRouteError> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TraceRouteError? = json?.let {
        // A null element gives null, and anything other than a JsonObject fails on the cast.
        JsonTraceRouteError(it as JsonObject)
    }

    override fun serialize(
        src: TraceRouteError?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = src?.let {
        JsonObject().apply {
            addProperty("code", it.code)
            // The message is written under "reason" rather than "message" and is read back from
            // that same key below.
            addProperty("reason", it.message)
        }
    }

    private class JsonTraceRouteError(json: JsonObject):
        TraceRouteError {
        /**
         * Either property may be missing on its own, so {"code": 3} gives code 3 with EmptyError's
         * message.
         */
        override val code: Int = json["code"]?.asInt ?: TraceRouteError.EmptyError.code
        override val message: String = json["reason"]?.asString ?: TraceRouteError.EmptyError.message

        /**
         * Delegates to the interface's default implementation.
         */
        override fun toJsonString(): String =
            super.toJsonString()
    }
}
