/*
 * Converts trigger settings to and from a flat JSON object holding the two boolean flags scanWifi
 * and badAccuracy. Reading takes each flag from its key when present and from
 * TriggerSettings.Default otherwise.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.TriggerSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class TriggerSettingsSerializer: ItemSerializer<TriggerSettings> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TriggerSettings? {
        // A null element gives null; anything else must be a JSON object, because it is cast
        // before the flags are read.
        return json?.let { TriggerSettingsImpl(it as JsonObject) }
    }

    private class TriggerSettingsImpl(jsonObject: JsonObject): TriggerSettings {
        override val scanWifi: Boolean = jsonObject["scanWifi"]?.asBoolean
            ?: TriggerSettings.Default.scanWifi
        override val badAccuracy: Boolean = jsonObject["badAccuracy"]?.asBoolean
            ?: TriggerSettings.Default.badAccuracy

    }

    override fun serialize(
        src: TriggerSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                // Both flags are always written, so a serialized value reads back with no defaults
                // applied.
                addProperty("scanWifi", it.scanWifi)
                addProperty("badAccuracy", it.badAccuracy)
            }
        }
    }
}
