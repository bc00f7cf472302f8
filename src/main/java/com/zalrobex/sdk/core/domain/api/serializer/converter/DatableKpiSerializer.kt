/*
 * Writes a syncable's date as a JSON object holding its millis, the timezone of its local date,
 * and a UUID created from that local date. The timestamp and timezone key names can be changed
 * through the constructor, and a null source yields null.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.SyncableInfo
import com.zalrobex.weplansdk.UuidFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class DatableKpiSerializer(
    private val timestampKey: String = "timestamp",
    private val timezoneKey: String = "timezone"
) : JsonSerializer<SyncableInfo> {

    companion object {}

    override fun serialize(src: SyncableInfo?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty(timestampKey, src.date.millis)
                addProperty(timezoneKey, src.date.toLocalDate().timezone)
                addProperty("uuid", UuidFactory.create(src.date.toLocalDate()))
            }
        }
    }
}
