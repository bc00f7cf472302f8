/*
 * Describes latency statistics for a trace route (count, min, max, average, median and standard
 * deviation) and converts them to and from JSON. The companion, any implementation and
 * EmptyAnalysis all use one serializer that is built lazily on first use.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface TraceRouteAnalysis {
    companion object {

        private val serializer: Serializer<TraceRouteAnalysis> by lazy {
            GsonFactory.getGson(TraceRouteAnalysis::class.java)
        }

        private val listType: TypeToken<List<TraceRouteAnalysis>?> = object : TypeToken<List<TraceRouteAnalysis>?>() {}

        fun fromJson(json: String?): TraceRouteAnalysis? {
            return json?.run { serializer.fromJson(this) }
        }
    }

    /**
     * Fixed instance with every statistic at zero; these are the same values TraceRouteResult
     * computes when there are no runs and no latencies.
     */
    object EmptyAnalysis : TraceRouteAnalysis {
        override val median: Double = 0.0
        override val max: Double = 0.0
        override val standardDeviation: Double = 0.0
        override val average: Double = 0.0
        override val count: Int = 0
        override val min: Double = 0.0

        override fun toJsonString(): String {
            return serializer.toJson(this)
        }
    }

    val median: Double
    val max: Double
    val standardDeviation: Double
    val average: Double
    val count: Int
    val min: Double

    fun toJsonString(): String {
        return serializer.toJson(this)
    }
}
