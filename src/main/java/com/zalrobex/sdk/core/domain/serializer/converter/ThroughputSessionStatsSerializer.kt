/*
 * Converts ThroughputSessionStats to and from a flat Gson JsonObject that holds seven numeric
 * properties. serialize reads each statistic through the interface getters and writes it under a
 * short key. deserialize wraps the object in a private read-only implementation that copies the
 * same keys into fields once, at construction. The key strings must match in both directions for a
 * value to survive a round trip.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ThroughputSessionStats
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class ThroughputSessionStatsSerializer: ItemSerializer<ThroughputSessionStats> {

    /**
     * A null element gives null, and any other element must be a JsonObject or the cast throws.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ThroughputSessionStats? = json?.let {
        JsonThroughputSessionStats(it as JsonObject)
    }

    override fun serialize(
        src: ThroughputSessionStats?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = src?.let {
        // These key names are the ones read back in JsonThroughputSessionStats, so renaming one
        // means changing both places.
        JsonObject().apply {
            addProperty("sum", it.sum())
            addProperty("avg", it.average())
            addProperty("min", it.min())
            addProperty("max", it.max())
            addProperty("sdev", it.standardDeviation())
            addProperty("median", it.median())
            addProperty("count", it.count())
        }
    }

    /**
     * All seven keys must be present, because each field calls asLong, asDouble or asInt directly
     * on the lookup with no fallback, so a missing key makes construction fail.
     */
    private class JsonThroughputSessionStats(json: JsonObject):
        ThroughputSessionStats {
        private val sum: Long = json["sum"].asLong
        private val avg: Double = json["avg"].asDouble
        private val min: Long = json["min"].asLong
        private val max: Long = json["max"].asLong
        private val sdev: Double = json["sdev"].asDouble
        private val median: Double = json["median"].asDouble
        private val count: Int = json["count"].asInt

        override fun min(): Long = min

        override fun average(): Double = avg

        override fun sum(): Long = sum

        override fun standardDeviation(): Double = sdev

        override fun median(): Double = median

        override fun count(): Int = count

        override fun max(): Long = max

        /**
         * Delegates to the interface's default implementation.
         */
        override fun toJsonString(): String = super.toJsonString()

    }
}
