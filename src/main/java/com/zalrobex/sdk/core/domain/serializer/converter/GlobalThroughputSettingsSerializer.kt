/*
 * Maps ThroughputProfile to a flat JSON object with six properties and reads it back as a
 * read-only view over that object. Serialize writes every value explicitly. Deserialize fills in
 * values that are missing: maxSnapshots defaults to Int.MAX_VALUE, the minimum totals default to
 * 0, and each threshold falls back to "minConsumption", which is itself 0 when absent. Among the
 * keys read, only "maxEvents" is required. Plain fields are read at construction, while the
 * thresholds are read lazily on first access.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ThroughputProfile
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class GlobalThroughputSettingsSerializer: ItemSerializer<ThroughputProfile> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): ThroughputProfile {
        // A non-object element fails the cast with ClassCastException.
        return ThroughputSettings(json as JsonObject)
    }

    override fun serialize(
        src: ThroughputProfile,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement {
        val jsonObject = JsonObject()
        jsonObject.addProperty("thresholdDownload", src.thresholdDownloadBytes)
        jsonObject.addProperty("thresholdUpload", src.thresholdUploadBytes)
        jsonObject.addProperty("maxEvents", src.maxInvalidEventsPerSession)
        jsonObject.addProperty("maxSnapshots", src.maxSnapshotsPerSession)
        jsonObject.addProperty("minTotalDownloadBytes", src.minTotaDownloadBytes)
        jsonObject.addProperty("minTotalUploadBytes", src.minTotaUploadBytes)
        return jsonObject
    }

    private class ThroughputSettings(json: JsonObject): ThroughputProfile {
        // Fallback for both thresholds when they are not set explicitly
        private val minConsumption: Long by lazy {
            // Example: {"minConsumption":500,"thresholdUpload":200} gives a download threshold of
            // 500 and an upload threshold of 200.
            if (json.has("minConsumption")) {
                json.get("minConsumption").asLong
            } else {
                0L
            }
        }

        /**
         * JsonObject.get returns null for a missing key, so reading asInt makes construction fail.
         */
        override val maxInvalidEventsPerSession: Int = json.get("maxEvents").asInt
        override val maxSnapshotsPerSession: Int =
            if (json.has("maxSnapshots")) {
                json.get("maxSnapshots").asInt
            } else {
                Int.MAX_VALUE
            }

        override val thresholdDownloadBytes: Long by lazy {
            // An explicit key overrides minConsumption; the lazy block is evaluated once per
            // instance.
            if (json.has("thresholdDownload")) {
                json.get("thresholdDownload").asLong
            } else {
                minConsumption
            }
        }
        override val thresholdUploadBytes: Long by lazy {
            if (json.has("thresholdUpload")) {
                json.get("thresholdUpload").asLong
            } else {
                minConsumption
            }
        }
        override val minTotaDownloadBytes: Long =
            if (json.has("minTotalDownloadBytes")) {
                json.get("minTotalDownloadBytes").asLong
            } else {
                0L
            }
        override val minTotaUploadBytes: Long =
            if (json.has("minTotalUploadBytes")) {
                json.get("minTotalUploadBytes").asLong
            } else {
                0L
            }
    }

}
