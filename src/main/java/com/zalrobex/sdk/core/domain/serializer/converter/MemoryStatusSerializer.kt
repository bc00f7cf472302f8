/*
 * Converts a MemoryStatus to a flat JSON object with four keys and back. Both directions use the
 * names in Keys, so they always match. When reading, a missing key takes its value from
 * MemoryStatus.Default, and a null input gives null in both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.MemoryStatus
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class MemoryStatusSerializer: ItemSerializer<MemoryStatus> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): MemoryStatus? {

        return json?.let {
            // The cast throws when json is not an object. All four values are read once, when the
            // object is built.
            MemoryStatusData(it as JsonObject)
        }
    }

    override fun serialize(
        src: MemoryStatus?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.run {
            JsonObject().apply {
                addProperty(Keys.AVAILABLE, available)
                addProperty(Keys.TOTAL, total)
                addProperty(Keys.THRESHOLD, threshold)
                addProperty(Keys.LOW, low)
            }
        }
    }

    private class MemoryStatusData(json: JsonObject) : MemoryStatus {
        override val available: Long =
            json.get(Keys.AVAILABLE)?.asLong
                ?: MemoryStatus.Default.available

        override val total: Long =
            json.get(Keys.TOTAL)?.asLong
                ?: MemoryStatus.Default.total

        override val threshold: Long =
            json.get(Keys.THRESHOLD)?.asLong
                ?: MemoryStatus.Default.threshold

        /**
         * A missing "low" key gives the default flag, not false.
         */
        override val low: Boolean =
            json.get(Keys.LOW)?.asBoolean ?: MemoryStatus.Default.low
    }

    /**
     * The serializer and MemoryStatusData share these names, so renaming one key changes both
     * sides together.
     */
    companion object {
        object Keys {
            const val AVAILABLE = "available"
            const val TOTAL = "total"
            const val THRESHOLD = "threshold"
            const val LOW = "low"
        }
    }
}
