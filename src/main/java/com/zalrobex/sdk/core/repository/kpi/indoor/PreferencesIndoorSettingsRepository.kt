/*
 * Stores indoor KPI settings and sensor settings under two separate preference keys and serves
 * them together as one cached snapshot. getSettings reads both parts once and keeps the result
 * until saveSettings writes both parts and replaces the cache. It substitutes defaults for an
 * empty indoor entry, and for an empty sensor entry or one that fromJsonString turns into null.
 * Indoor settings pass through a Gson adapter that keeps only the Wi-Fi scan ban time, while
 * sensor settings use their own string conversion.
 */
package com.zalrobex.sdk.core.repository.kpi.indoor

import com.zalrobex.weplansdk.IndoorAndSensorSettings
import com.zalrobex.weplansdk.IndoorKpiBaseSettings
import com.zalrobex.weplansdk.IndoorSettingsRepository
import com.zalrobex.weplansdk.PreferencesManager
import com.zalrobex.weplansdk.SensorSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

internal class PreferencesIndoorSettingsRepository(
    private val preferencesManager: PreferencesManager
) : IndoorSettingsRepository {

    /**
     * Filled by the first getSettings or by saveSettings; reads after that never touch
     * preferences.
     */
    private var cachedSettings : IndoorAndSensorSettings? = null

    override fun getSettings(): IndoorAndSensorSettings {
        return cachedSettings ?: SettingsSnapshot(
            indoorSettings = readIndoorSettings(),
            sensorSettings = readSensorSettings(),
        ).apply {
            cachedSettings = this
        }
    }

    override fun saveSettings(settings: IndoorAndSensorSettings) {
        saveIndoorSettings(settings.indoorSettings)
        saveSensorSettings(settings.sensorSettings)
        // The cache holds the caller's object itself rather than a snapshot built from the stored
        // strings.
        cachedSettings = settings
    }

    private fun saveIndoorSettings(indoorSettings: IndoorKpiBaseSettings) {
        val json = gson.toJson(indoorSettings, IndoorKpiBaseSettings::class.java)
        // This key must match the one in readIndoorSettings, or saved values are never read back.
        preferencesManager.putString("IndoorKpiBaseSettings", json)
    }

    private fun saveSensorSettings(sensorSettings: SensorSettings) {
        preferencesManager.putString("IndoorSensorSettings", sensorSettings.toJsonString())
    }

    private fun readIndoorSettings(): IndoorKpiBaseSettings {
        val json = preferencesManager.getString("IndoorKpiBaseSettings", "")
        return if (json.isNotEmpty()) gson.fromJson(json, IndoorKpiBaseSettings::class.java) else IndoorKpiBaseSettings.Default.instance
    }

    private fun readSensorSettings(): SensorSettings {
        val json = preferencesManager.getString("IndoorSensorSettings", "")
        // Falls back to the default both for an empty entry and when fromJsonString returns null.
        return if (json.isNotEmpty()) SensorSettings.fromJsonString(json) ?: SensorSettings.Default.instance else SensorSettings.Default.instance
    }

    companion object {

        private val gson: Gson by lazy {
            // The hierarchy adapter handles IndoorKpiBaseSettings and any subtype, so writing and
            // reading these settings go through IndoorKpiBaseSerializer instead of field
            // reflection.
            GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .registerTypeHierarchyAdapter(IndoorKpiBaseSettings::class.java, IndoorKpiBaseSerializer())
                .create()
        }

    }

    private class SettingsSnapshot(override val indoorSettings: IndoorKpiBaseSettings, override val sensorSettings: SensorSettings) : IndoorAndSensorSettings

    private class IndoorKpiBaseSerializer : JsonSerializer<IndoorKpiBaseSettings>, JsonDeserializer<IndoorKpiBaseSettings> {

        companion object {
            private const val bannedTimeWifiScanField = "wifiScanBanTime"
        }

        override fun serialize(indoorSettings:  IndoorKpiBaseSettings?, type: Type?,
                               context: JsonSerializationContext?):
                JsonElement? {
            return indoorSettings?.let {
                JsonObject().apply {
                    // Only this value is persisted; any other property of the settings object is
                    // not stored.
                    addProperty(bannedTimeWifiScanField, it.wifiScanBanTime)
                }
            }
        }

        override fun deserialize(j: JsonElement?, type: Type?, context: JsonDeserializationContext?):  IndoorKpiBaseSettings? {
            // Wraps the object without reading it; the ban time is extracted on first access.
            return j?.let { JsonIndoorKpiBaseSettings(it as JsonObject) }
        }

        private class JsonIndoorKpiBaseSettings(json: JsonObject): IndoorKpiBaseSettings {
            override val wifiScanBanTime by lazy {
                // A stored {"wifiScanBanTime":60000} yields 60000, while {} yields the default
                // instance's ban time.
                json.get(bannedTimeWifiScanField)?.asLong ?: Default.instance.wifiScanBanTime
            }

        }
    }
}
