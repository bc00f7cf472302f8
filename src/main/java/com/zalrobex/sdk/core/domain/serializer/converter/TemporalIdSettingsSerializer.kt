/*
 * Converts TemporalIdSettings to and from a three-key JSON object holding two flags and a day
 * count. serialize copies the getters into properties. deserialize hands the object to
 * JsonTemporalIdSettings, which reads each key once when constructed. For each missing key it
 * substitutes the matching TemporalIdSettings.default value, so a partial object still yields a
 * complete settings instance.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.TemporalIdSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class TemporalIdSettingsSerializer : ItemSerializer<TemporalIdSettings> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TemporalIdSettings? {
        // Returns null for null input. Anything other than a JSON object fails the cast with
        // ClassCastException.
        return json?.let { JsonTemporalIdSettings(it as JsonObject) }
    }

    override fun serialize(
        src: TemporalIdSettings?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("realAccountInfoEnabled", it.isRealAccountInfoEnabled())
                addProperty("canUseTemporalId", it.canUseTemporalId())
                addProperty("validDays", it.getValidDays())

            }
        }
    }

    private class JsonTemporalIdSettings(json: JsonObject): TemporalIdSettings {

        /**
         * Each fallback is taken independently, so {"validDays":7} keeps 7 days and takes both
         * flags from the defaults.
         */
        private val realAccountInfoEnabled: Boolean = json.get("realAccountInfoEnabled")?.asBoolean
            ?: TemporalIdSettings.default.isRealAccountInfoEnabled()

        private val canUseTemporalId: Boolean = json.get("canUseTemporalId")?.asBoolean
            ?: TemporalIdSettings.default.canUseTemporalId()

        /**
         * asInt converts any numeric primitive, so a stored 7.9 truncates to 7, and a numeric
         * string such as "30" is parsed to 30.
         */
        private val validDays: Int = json.get("validDays")?.asInt
            ?: TemporalIdSettings.default.getValidDays()

        override fun isRealAccountInfoEnabled(): Boolean {
            return realAccountInfoEnabled
        }

        override fun canUseTemporalId(): Boolean {
            return canUseTemporalId
        }

        override fun getValidDays(): Int {
            return validDays
        }
    }
}
