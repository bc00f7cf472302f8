/*
 * Models the outcome of a YouTube KPI run: a code, throughput statistics at start and end, quality
 * samples with durations, and error objects. Total time is derived by summing sample durations
 * unless an implementer overrides it. Results are written and read as JSON through a lazily
 * created serializer typed to the interface.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.youtube.model

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.QualityDuration
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.ThroughputStats
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * getTotalTime example: two samples lasting 1500 and 2500 give 4000, and a result with no samples
 * gives 0.
 */
interface YoutubeResult {
    fun getCode(): Int
    // Sum of the durations of all samples
    fun getTotalTime(): Long = getSamples().sumOf { it.getDuration() }
    fun getStartInfo(): ThroughputStats
    fun getSamples(): List<QualityDuration>
    fun getEndInfo(): ThroughputStats
    fun getErrors(): List<JsonObject?>
    fun toJsonString(): String = db.serialize(this)

    /**
     * Empty result with code 0, no samples or errors, and default throughput stats at both ends.
     * Its explicit zero total equals what the sum over an empty sample list would give.
     */
    object DefaultYoutubeResult: YoutubeResult {
        override fun getCode(): Int = 0
        override fun getTotalTime(): Long = 0L
        override fun getStartInfo(): ThroughputStats = ThroughputStats.Default
        override fun getSamples(): List<QualityDuration> = emptyList()
        override fun getEndInfo(): ThroughputStats = ThroughputStats.Default
        override fun getErrors(): List<JsonObject?> = emptyList()
    }

    companion object {
        private val typeToken = object: TypeToken<List<YoutubeResult>>() {}
        private val dbLazy = lazy { GsonFactory.create(YoutubeResult::class.java) }
        private val db: Serializer<YoutubeResult> get() = dbLazy.value

        /**
         * A null string yields null without building the serializer.
         */
        fun fromJsonString(jsonString: String?): YoutubeResult? {
            return jsonString?.let { db.deserialize(jsonString) }
        }
    }
}
