/*
 * Converts AlarmSettings to and from a flat JSON object holding an interval length, an interval
 * type and three sync timings in milliseconds. Serialization copies each getter and stores the
 * interval type as its int value. Deserialization wraps the JsonObject in a view that reads every
 * key once at construction and substitutes AlarmSettings.Default values for absent keys.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.AlarmIntervalType
import com.zalrobex.weplansdk.AlarmSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class AlarmSettingsSerializer : ItemSerializer<AlarmSettings> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AlarmSettings? =
        json?.let {
            JsonAlarmSettings(json as JsonObject)
        }

    override fun serialize(src: AlarmSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        if (src == null) return null
        val jsonObject = JsonObject()

        jsonObject.addProperty(ALARM_SETTINGS_FIELD_INTERVAL_MINUTES, src.getIntervalMinutes())
        // The enum is written as its getValue() int; JsonAlarmSettings turns it back through
        // AlarmIntervalType.get.
        jsonObject.addProperty(ALARM_SETTINGS_FIELD_INTERVAL_TYPE, src.getIntervalType().getValue())
        jsonObject.addProperty(ALARM_SETTINGS_FIELD_SYNC_FIRST_DELAY, src.getSyncFirstDelayMillis())
        jsonObject.addProperty(ALARM_SETTINGS_FIELD_SYNC_DEFAULT_DELAY, src.getSyncDefaultDelayMillis())
        jsonObject.addProperty(ALARM_SETTINGS_FIELD_SYNC_MAX_DEADLINE, src.getSyncDeadlineMillis())

        return jsonObject
    }

    /**
     * All fields are eager, so a non-numeric value throws while deserialize builds the view, not
     * later inside a getter.
     */
    private class JsonAlarmSettings(json: JsonObject) : AlarmSettings {

        private val intervalMinutes = json.get(ALARM_SETTINGS_FIELD_INTERVAL_MINUTES)?.asInt ?: AlarmSettings.Default.getIntervalMinutes()
        /**
         * An absent key falls back to AlarmIntervalType.Default rather than to an
         * AlarmSettings.Default getter. A null result from the lookup takes the same fallback.
         */
        private val intervalType = json.get(ALARM_SETTINGS_FIELD_INTERVAL_TYPE)?.asInt?.let {
            AlarmIntervalType.get(it)
        } ?: AlarmIntervalType.Default

        /**
         * The millisecond values are read as Long, so values past the Int range, such as
         * 3000000000, are kept intact. An absent key takes the matching AlarmSettings.Default
         * value.
         */
        private val syncFirstDelayMillis =
            json.get(ALARM_SETTINGS_FIELD_SYNC_FIRST_DELAY)?.asLong ?: AlarmSettings.Default.getSyncFirstDelayMillis()
        private val syncDefaultDelayMillis =
            json.get(ALARM_SETTINGS_FIELD_SYNC_DEFAULT_DELAY)?.asLong ?: AlarmSettings.Default.getSyncDefaultDelayMillis()
        private val syncDeadlineMillis =
            json.get(ALARM_SETTINGS_FIELD_SYNC_MAX_DEADLINE)?.asLong ?: AlarmSettings.Default.getSyncDeadlineMillis()

        override fun getSyncDeadlineMillis(): Long = syncDeadlineMillis
        override fun getIntervalMinutes(): Int = intervalMinutes
        override fun getSyncFirstDelayMillis(): Long = syncFirstDelayMillis
        override fun getIntervalType(): AlarmIntervalType = intervalType
        override fun getSyncDefaultDelayMillis(): Long = syncDefaultDelayMillis
    }

    companion object {
        private const val ALARM_SETTINGS_FIELD_INTERVAL_MINUTES = "intervalMinutes"
        private const val ALARM_SETTINGS_FIELD_INTERVAL_TYPE = "intervalType"
        private const val ALARM_SETTINGS_FIELD_SYNC_FIRST_DELAY = "syncFirstDelayMillis"
        private const val ALARM_SETTINGS_FIELD_SYNC_DEFAULT_DELAY = "syncDefaultDelayMillis"
        private const val ALARM_SETTINGS_FIELD_SYNC_MAX_DEADLINE = "syncDeadlineMillis"
    }
}
