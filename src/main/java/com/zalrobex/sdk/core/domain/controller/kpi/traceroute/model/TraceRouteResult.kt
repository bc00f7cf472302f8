/*
 * Holds the runs of a trace route with its host and destination, and derives latency statistics
 * from them on demand. analysis is not stored: every read calls buildAnalysis, which gathers probe
 * latencies from all runs and computes the figures once inside a new anonymous TraceRouteAnalysis.
 * Results go to and from JSON through a shared, lazily built serializer. EmptyResult has no runs,
 * so its analysis is all zeros.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.TraceRouteRun
import com.google.gson.reflect.TypeToken
import org.nield.kotlinstatistics.median
import org.nield.kotlinstatistics.standardDeviation

interface TraceRouteResult {
    companion object {

        private val serializer: Serializer<TraceRouteResult> by lazy {
            GsonFactory.getGson(TraceRouteResult::class.java)
        }

        private val listType: TypeToken<List<TraceRouteResult>?> = object : TypeToken<List<TraceRouteResult>?>() {}

        fun fromJson(json: String?): TraceRouteResult? {
            return json?.run { serializer.fromJson(this) }
        }

        private fun buildAnalysis(traceRouteResult: TraceRouteResult): TraceRouteAnalysis {
            return object : TraceRouteAnalysis {
                override val median: Double
                override val max: Double
                override val standardDeviation: Double
                override val average: Double
                override val count: Int
                override val min: Double

                /**
                 * count is the number of runs, not the number of latencies: two runs of three
                 * answered probes each give count 2, while min, max and the other figures span six
                 * values.
                 */
                init {
                    /**
                     * Obtenemos el count de los runs.
                     */
                    count = traceRouteResult.runs.size

                    /**
                     * Creamos la lista de valores.
                     */
                    val valuesList: MutableList<Double> = ArrayList()
                    // Probes with a null result are dropped, and a null latency on a kept result
                    // becomes 0.0. For latencies 10, 30 and 20 plus one unanswered probe, min is
                    // 10, max is 30, average is 20 and median is 20. The empty-list guards below
                    // keep every figure at 0.0 when nothing was collected; without its guard,
                    // average would give NaN.
                    traceRouteResult.runs.forEach { run -> valuesList.addAll(run.probes
                        .filter { probe -> probe.result != null }
                        .map { probe -> probe.result?.latency ?: 0.0 }
                    )}

                    /**
                     * Min.
                     */
                    min = valuesList.minOrNull() ?: 0.0

                    /**
                     * Max.
                     */
                    max = valuesList.maxOrNull() ?: 0.0

                    /**
                     * Average.
                     */
                    average = if (valuesList.isEmpty()) 0.0 else valuesList.average()

                    /**
                     * Standard deviation.
                     */
                    standardDeviation = if (valuesList.isEmpty()) 0.0 else valuesList.standardDeviation()

                    /**
                     * Median.
                     */
                    median = if (valuesList.isEmpty()) 0.0 else valuesList.median()
                }
            }
        }
    }

    object EmptyResult : TraceRouteResult {
        override val runs: List<TraceRouteRun> = listOf()
        override val host: String = ""
        override val destination: String = ""
        override val analysis: TraceRouteAnalysis
            get() = buildAnalysis(this)

        override fun toJsonString(): String {
            return serializer.toJson(this)
        }
    }

    val runs: List<TraceRouteRun>
    val host: String
    val destination: String
    val analysis: TraceRouteAnalysis
        get() = buildAnalysis(this)

    fun toJsonString(): String {
        return serializer.toJson(this)
    }
}
