/*
 * Converts an AggregatedKpiGenPolicy to and from a JSON object with three keys. Serialization
 * writes the two flags and writes the granularity only when it is positive. Deserialization wraps
 * the JsonObject in a view whose three values are all parsed lazily on first access.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.AggregatedKpiGenPolicy
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class AggregatedKpiGenPolicySerializer : ItemSerializer<AggregatedKpiGenPolicy> {

    /**
     * Non-object input fails at the cast.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AggregatedKpiGenPolicy? =
        json?.let {
            JsonAggregatedKpiGenPolicy(json as JsonObject)
        }

    override fun serialize(src: AggregatedKpiGenPolicy?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        if (src == null) return null
        val jsonObject = JsonObject()

        jsonObject.addProperty(AGGREGATED_KPI_POLICY_ENABLED, src.getEnabled())
        jsonObject.addProperty(AGGREGATED_KPI_POLICY_GEOREFERENCE, src.getGeoReferenceFilter())

        // Granularity is only written when it has been set
        val granularity = src.getGranularityInMinutes()
        // Zero or negative values are left out, and deserialize reads a missing key as 0. So 15
        // round-trips as 15, while 0 and -5 both come back as 0.
        if (granularity > 0) {
            jsonObject.addProperty(AGGREGATED_KPI_POLICY_GRANULARITY, granularity)
        }

        return jsonObject
    }

    /**
     * Nothing is parsed at construction, so a malformed value only shows up when its getter is
     * first called.
     */
    private class JsonAggregatedKpiGenPolicy(json: JsonObject) : AggregatedKpiGenPolicy {

        /**
         * The only key without a fallback: the input must contain enabled, while a missing
         * georeferenceFilter reads as false.
         */
        private val enabledLazy = lazy { json.get(AGGREGATED_KPI_POLICY_ENABLED).asBoolean }
        private val granularityLazy = lazy { json.get(AGGREGATED_KPI_POLICY_GRANULARITY)?.asInt ?: 0 }
        private val georeferenceFilterLazy = lazy { json.get(AGGREGATED_KPI_POLICY_GEOREFERENCE)?.asBoolean ?: false }

        private val isEnabled by enabledLazy
        private val isGeorefFilter by georeferenceFilterLazy
        private val getGranularity by granularityLazy

        override fun getEnabled(): Boolean = isEnabled
        override fun getGeoReferenceFilter(): Boolean = isGeorefFilter
        override fun getGranularityInMinutes(): Int = getGranularity
    }

    companion object {
        private const val AGGREGATED_KPI_POLICY_ENABLED = "enabled"
        private const val AGGREGATED_KPI_POLICY_GEOREFERENCE = "georeferenceFilter"
        private const val AGGREGATED_KPI_POLICY_GRANULARITY = "granularity"
    }
}
