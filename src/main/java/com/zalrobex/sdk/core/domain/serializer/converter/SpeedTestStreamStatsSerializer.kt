/*
 * Converts speed-test stream statistics to and from Gson JSON by adding stream-specific fields on
 * top of what ThroughputSessionStatsSerializer writes and reads. Serializing starts from the
 * session object, then adds timestamps, timing values, zero-run bounds, optional percentiles and
 * bit-per-second rates derived with toBps. Deserializing first rebuilds the session stats from the
 * JSON. It then wraps them, together with the same JSON object, in JsonSpeedTestStreamStats, which
 * forwards session members and parses the rest. A value of -1 marks an absent optional field in
 * both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.StreamStats
import com.zalrobex.weplansdk.ThroughputSessionStats
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type
import kotlin.math.max

internal class SpeedTestStreamStatsSerializer : ItemSerializer<StreamStats> {

    companion object {
        /**
         * Handles the session-level part in both directions. Its serialize result is cast to
         * JsonObject, so it must return an object for the stream fields to be added.
         */
        private val throughputSessionSerializer: ItemSerializer<ThroughputSessionStats> = ThroughputSessionStatsSerializer()
        private val gson: Gson = GsonBuilder().create()
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): StreamStats? {
        // Returns null for null input, or when the session part cannot be rebuilt. A non-object
        // element makes the cast throw ClassCastException. The same JsonObject is read twice, once
        // by the session serializer and once by the wrapper.
        return json?.let { jsonElement ->
            throughputSessionSerializer.deserialize(jsonElement, typeOfT, context)?.let { ss ->
                JsonSpeedTestStreamStats(
                    jsonElement as JsonObject,
                    throughputSessionStats = ss
                )
            }
        }
    }

    override fun serialize(
        src: StreamStats?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        // Null input gives null output. The derived bps fields are only written, never read back
        // by JsonSpeedTestStreamStats, so they are recomputed on every serialize.
        return src?.let {
            (throughputSessionSerializer.serialize(it, typeOfSrc, context) as JsonObject).apply {
                addProperty("startTimestamp", it.startDate.millis)
                addProperty("endTimestamp", it.getEndDate().millis)
                addProperty("discardedBytes", it.discardedBytes)

                addProperty("snapshotStart", it.snapshotStart)
                addProperty("estimatedTimeMillis", it.estimatedTimeMillis)
                addProperty("realTimeMillis", it.realTimeMillis)
                // Negative zero bounds are left out instead of written. The reader restores -1
                // when the key is missing, so the sentinel survives a round trip.
                if (it.getZerosStart() >= 0) {
                    addProperty("zerosStart", it.getZerosStart())
                }
                if (it.getZerosEnd() >= 0) {
                    addProperty("zerosEnd", it.getZerosEnd())
                }

                if (it.getPercentile5() >= 0) {
                    // Percentiles are truncated to whole numbers here but read back as doubles, so
                    // 12.7 returns as 12.0.
                    addProperty("p5", it.getPercentile5().toLong())
                    addProperty("bpsP5", it.getPercentile5().toBps(it.getIntervalMillis()))
                }

                if (it.getPercentile25() >= 0) {
                    addProperty("p25", it.getPercentile25().toLong())
                    addProperty("bpsP25", it.getPercentile25().toBps(it.getIntervalMillis()))
                }

                if (it.getPercentile75() >= 0) {
                    addProperty("p75", it.getPercentile75().toLong())
                    addProperty("bpsP75", it.getPercentile75().toBps(it.getIntervalMillis()))
                }

                if (it.getPercentile95() >= 0) {
                    addProperty("p95", it.getPercentile95().toLong())
                    addProperty("bpsP95", it.getPercentile95().toBps(it.getIntervalMillis()))
                }

                // These five rates are always written, converting byte statistics over
                // getIntervalMillis. For example, an average of 250000 bytes with a 2000 ms
                // interval gives 250000*8*1000/2000 = 1000000 bps.
                addProperty("bpsAvg", it.getAverageBytes().toBps(it.getIntervalMillis()))
                addProperty("bpsMax", it.getMaxBytes().toBps(it.getIntervalMillis()))
                addProperty("bpsMedian", it.getMedianBytes().toBps(it.getIntervalMillis()))
                addProperty("bpsMin", it.getMinBytes().toBps(it.getIntervalMillis()))
                addProperty("bpsSdev", it.getStandardDeviationBytes().toBps(it.getIntervalMillis()))
            }
        }
    }

    /**
     * Read-only view built from parsed JSON. Every ThroughputSessionStats member not overridden
     * here is forwarded to the deserialized session object, which is available during
     * initialization because it is a constructor property.
     */
    private class JsonSpeedTestStreamStats(
        json: JsonObject,
        private val throughputSessionStats: ThroughputSessionStats
    ): StreamStats, ThroughputSessionStats by throughputSessionStats {

        /**
         * A missing timestamp becomes a date at millis 0, not null.
         */
        override val startDate: WeplanDate = WeplanDate(json.get("startTimestamp")?.asLong ?: 0L)
        private val endDate: WeplanDate = WeplanDate(json.get("endTimestamp")?.asLong ?: 0L)

        override val discardedBytes: Long = json.get("discardedBytes")?.asLong ?: StreamStats.default.discardedBytes

        /**
         * -1 means absent, matching the writer, which omits negative values.
         */
        private val zerosStart: Int = json.get("zerosStart")?.asInt ?: -1
        private val zerosEnd: Int = json.get("zerosEnd")?.asInt ?: -1

        override val snapshotStart: Int = json.get("snapshotStart")?.asInt ?: 0
        // Without an explicit value, samplingMillis is multiplied by the sample count
        override val estimatedTimeMillis: Long = json.get("estimatedTimeMillis")?.asLong
            ?: json.get("samplingMillis")?.asLong?.times(this.getSampleCount())
            ?: StreamStats.default.estimatedTimeMillis
        /**
         * Must stay declared after estimatedTimeMillis: initializers run in order, and reading it
         * earlier would yield 0. A missing value copies the estimate, so samplingMillis 100 with
         * 20 samples gives 2000 for both.
         */
        override val realTimeMillis: Long = json.get("realTimeMillis")?.asLong ?: estimatedTimeMillis

        private val p5: Double = json.get("p5")?.asDouble ?: -1.0
        private val p25: Double = json.get("p25")?.asDouble ?: -1.0
        private val p75: Double = json.get("p75")?.asDouble ?: -1.0
        private val p95: Double = json.get("p95")?.asDouble ?: -1.0

        override fun getZerosStart(): Int = zerosStart
        override fun getZerosEnd(): Int = zerosEnd
        override fun getPercentile5(): Double = p5
        override fun getPercentile25(): Double = p25
        override fun getPercentile75(): Double = p75
        override fun getPercentile95(): Double = p95
        override fun getEndDate(): WeplanDate = endDate

    }

    // Converts bytes per interval into bits per second
    private fun Double.toBps(intervalMillis: Long): Long {
        // max(1, …) keeps a zero or negative interval from producing Infinity or a negative rate.
        // The result is truncated toward zero by toLong.
        return this.times(8).times(1000).div(max(1, intervalMillis)).toLong()
    }

    private fun Long.toBps(intervalMillis: Long): Long {
        // Same formula in integer arithmetic. max(1, …) avoids an ArithmeticException on a zero
        // interval, and the division truncates: 3 bytes over 7 ms gives 24000/7 = 3428.
        return this.times(8).times(1000).div(max(1, intervalMillis))
    }
}
