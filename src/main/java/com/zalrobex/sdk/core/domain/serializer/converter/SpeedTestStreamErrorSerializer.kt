/*
 * Converts SpeedTestStreamError to and from a flat JSON object holding snapshotMillis,
 * snapshotBytes and progress. Serializing writes all three properties and reading fills each from
 * its key, so a written error reads back with the same values.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SpeedTestStreamError
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class SpeedTestStreamErrorSerializer: ItemSerializer<SpeedTestStreamError> {

    companion object {}

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SpeedTestStreamError? {
        // A null element gives null, and an element that is not an object fails the cast.
        return json?.let {
            StreamErrorImpl(it as JsonObject)
        }
    }

    override fun serialize(
        src: SpeedTestStreamError?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("snapshotMillis", it.snapshotMillis)
                addProperty("snapshotBytes", it.snapshotBytes)
                addProperty("progress", it.progress)
            }
        }
    }

    private class StreamErrorImpl(json: JsonObject): SpeedTestStreamError {
        /**
         * Each absent key defaults to zero, so {"progress":0.5} reads as 0 millis, 0 bytes and
         * progress 0.5.
         */
        override val snapshotMillis: Long =
            json.get("snapshotMillis")?.asLong ?: 0
        override val snapshotBytes: Long =
            json.get("snapshotBytes")?.asLong ?: 0
        override val progress: Double =
            json.get("progress")?.asDouble ?: 0.0
    }
}
