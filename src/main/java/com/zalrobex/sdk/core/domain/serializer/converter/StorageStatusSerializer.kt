/*
 * Round-trips storage figures between a StorageStatus and a flat JSON object with one key per
 * figure. serialize copies the three getters into properties. deserialize wraps the object in
 * JsonStorageStatus, which parses each key once at construction and falls back to
 * StorageStatus.default for each missing key.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.StorageStatus
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class StorageStatusSerializer : ItemSerializer<StorageStatus> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): StorageStatus? {
        // Null input returns null. Input that is not a JSON object makes the cast throw
        // ClassCastException.
        return json?.let { JsonStorageStatus(it as JsonObject) }
    }

    override fun serialize(
        src: StorageStatus?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("total", it.getTotalBytes())
                addProperty("free", it.getFreeBytes())
                addProperty("available", it.getAvailableBytes())
            }
        }
    }

    private class JsonStorageStatus(json: JsonObject) : StorageStatus {

        /**
         * Only an absent key takes the default. An explicit JSON null reaches asLong, which throws
         * UnsupportedOperationException.
         */
        private val totalBytes: Long = json.get("total")?.asLong ?: StorageStatus.default.getTotalBytes()
        private val freeBytes: Long = json.get("free")?.asLong ?: StorageStatus.default.getFreeBytes()
        private val availableBytes: Long = json.get("available")?.asLong ?: StorageStatus.default.getAvailableBytes()

        override fun getTotalBytes(): Long {
            return totalBytes
        }

        override fun getFreeBytes(): Long {
            return freeBytes
        }

        override fun getAvailableBytes(): Long {
            return availableBytes
        }

    }
}
