/*
 * Converts TraceRouteAnalysis, a hop count plus probe round-trip statistics, to and from a Gson
 * JsonObject. serialize writes the count as "hops" and each statistic under a key ending in
 * ProbeRtt. deserialize wraps the object in a private implementation that reads those keys once.
 * For each key that is absent, it falls back to the matching TraceRouteAnalysis.EmptyAnalysis
 * value.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteAnalysis
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class TraceRouteAnalysisSerializer: ItemSerializer<TraceRouteAnalysis> {

    /**
     * A null element gives null, and an element that is not a JsonObject fails on the cast.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TraceRouteAnalysis? = json?.let {
        JsonTraceRouteAnalysis(it as JsonObject)
    }

    override fun serialize(
        src: TraceRouteAnalysis?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = src?.let {
        JsonObject().apply {
            // The count is written as "hops" while every other key is named after a probe RTT
            // statistic, and the reader below uses the same names.
            addProperty("hops", it.count)
            addProperty("minProbeRtt", it.min)
            addProperty("maxProbeRtt", it.max)
            addProperty("averageProbeRtt", it.average)
            addProperty("stDevProbeRtt", it.standardDeviation)
            addProperty("medianProbeRtt", it.median)
        }
    }

    private class JsonTraceRouteAnalysis(json: JsonObject):
        TraceRouteAnalysis {
        /**
         * Each field is resolved on its own, so an object holding only "hops": 5 gives count 5,
         * with every RTT statistic taken from EmptyAnalysis.
         */
        override val count: Int = json["hops"]?.asInt ?: TraceRouteAnalysis.EmptyAnalysis.count
        override val min: Double = json["minProbeRtt"]?.asDouble ?: TraceRouteAnalysis.EmptyAnalysis.min
        override val max: Double = json["maxProbeRtt"]?.asDouble ?: TraceRouteAnalysis.EmptyAnalysis.max
        override val average: Double = json["averageProbeRtt"]?.asDouble ?: TraceRouteAnalysis.EmptyAnalysis.average
        override val standardDeviation: Double = json["stDevProbeRtt"]?.asDouble ?: TraceRouteAnalysis.EmptyAnalysis.standardDeviation
        override val median: Double = json["medianProbeRtt"]?.asDouble ?: TraceRouteAnalysis.EmptyAnalysis.median

        /**
         * Delegates to the interface's default implementation.
         */
        override fun toJsonString(): String =
            super.toJsonString()


    }
}
