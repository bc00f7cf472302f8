/*
 * Converts a traceroute measurement into a JSON object. A shared eventual-datable KPI serializer,
 * adjusted by the measurement's serialization policy, writes the base fields. This serializer then
 * appends host test id, origin, opinion score, destination, parameters and whichever result, error
 * and analysis are present, using a lazily built Gson. Null input or a null base result yields
 * null.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteAnalysis
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteError
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteResult
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteParams
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.TraceRouteSyncable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class TraceRouteSyncableSerializer: JsonSerializer<TraceRouteSyncable> {

    override fun serialize(
        src: TraceRouteSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        if (src == null) return null

        val serializer = kpiSerializer.withPolicy(src.serializationPolicy)

        // A null base result returns null, while a result that is not a JsonObject throws
        // ClassCastException.
        val jsonObject = serializer.serialize(src, typeOfSrc, context)
            as JsonObject? ?: return null

        val hostTestId = src.hostTestId
        // An empty hostTestId leaves the key out.
        if (hostTestId.isNotEmpty()) {
            jsonObject.addProperty("hostTestId", hostTestId)
        }
        // Keys written from here replace same-named keys from the base serializer.
        jsonObject.addProperty("origin", src.origin.value)
        src.opinionScore?.also {
            jsonObject.add("opinionScore", gson.toJsonTree(it, OpinionScore::class.java))
        }
        // destination and params are always written. result, error and analysis are checked
        // independently, so any combination can appear, including both result and error.
        jsonObject.addProperty("destination", src.destination)
        jsonObject.add("params", gson.toJsonTree(src.params, TraceRouteParams::class.java))
        src.result?.also {
            jsonObject.add("result", gson.toJsonTree(it, TraceRouteResult::class.java))
        }
        src.error?.also {
            jsonObject.add("error", gson.toJsonTree(it, TraceRouteError::class.java))
        }
        src.analysis?.also {
            jsonObject.add("analysis", gson.toJsonTree(it, TraceRouteAnalysis::class.java))
        }

        return jsonObject
    }

    companion object {

        private val kpiSerializer = EventualDatableKpiSerializer()

        /**
         * Created on first use and reused afterwards, with the five listed classes passed to
         * GsonFactory.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    TraceRouteParams::class.java,
                    TraceRouteResult::class.java,
                    TraceRouteError::class.java,
                    TraceRouteAnalysis::class.java,
                    OpinionScore::class.java
                )
            )
        }

    }

}
