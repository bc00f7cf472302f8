/*
 * Keeps one DataInfoSettings value in memory and backs it with a JSON string in PreferencesManager
 * under the key "DataInfoSettings". setSettings updates the in-memory value at once and writes the
 * JSON through doAsync. getSettings falls back from the cached value, to the stored JSON, to
 * DataInfoSettings.default. A lazily built Gson instance carries a custom adapter that turns the
 * settings into exactly two JSON properties and reads them back.
 */
package com.zalrobex.sdk.core.repository.controller.data.info

import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.DataInfoSettings
import com.zalrobex.weplansdk.DataInfoSettingsRepository
import com.zalrobex.weplansdk.PreferencesManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

internal class PreferencesDataInfoSettingsRepository(private val preferences: PreferencesManager): DataInfoSettingsRepository {

    /**
     * GsonProvider is itself a () -> Gson, so lazy calls it once, on the first use of gson, and
     * each repository instance then reuses that single Gson.
     */
    private val gsonLazy = lazy(GsonProvider)
    private val gson by gsonLazy

    private fun loadSettings(): DataInfoSettings? {
        // An empty string means nothing has been stored yet, so loadSettings returns null instead
        // of parsing.
        val json = preferences.getString(DATA_INFO_SETTINGS_KEY, "")
        return if (json.isNotEmpty()) gson.fromJson(json, DataInfoSettings::class.java) else null
    }

    override fun setSettings(settings: DataInfoSettings) {
        // The cache is set before the background write, so a getSettings call made right after
        // this one already sees the new value.
        this.settings = settings

        doAsync {

            val json = gson.toJson(settings, DataInfoSettings::class.java)
            preferences.putString(DATA_INFO_SETTINGS_KEY, json)

        }
    }

    private var settings: DataInfoSettings? = null

    override fun getSettings(): DataInfoSettings {
        // With nothing stored, loadSettings returns null and the default is returned but not
        // cached, so every later call reads preferences again until something is set or stored.
        return settings ?: loadSettings()?.apply {
            settings = this
        } ?: DataInfoSettings.default
    }

    private object GsonProvider: () -> Gson {
        /**
         * Registering for the type hierarchy makes Gson use DataInfoSettingsSerializer for any
         * implementation of DataInfoSettings.
         */
        override fun invoke(): Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .registerTypeHierarchyAdapter(DataInfoSettings::class.java, DataInfoSettingsSerializer())
            .create()
    }

    private class DataInfoSettingsSerializer
        : JsonSerializer<DataInfoSettings>,
        JsonDeserializer<DataInfoSettings> {

        override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): DataInfoSettings? {
            // Any non-null element is cast to JsonObject before the fields are read.
            return element?.let { DataInfoSettingsImpl(it as JsonObject) }
        }
        override fun serialize(v: DataInfoSettings?, type: Type?, context: JsonSerializationContext?): JsonElement? {

            return v?.run {
                JsonObject().apply {
                    // These two property names must match the keys read back in
                    // DataInfoSettingsImpl.
                    addProperty("deleteEnabled", this@run.canDeleteOldData())
                    addProperty("validDays", this@run.getDaysToConsiderDataValid())
                }
            }
        }

        private class DataInfoSettingsImpl(json: JsonObject): DataInfoSettings {

            /**
             * A missing key takes its value from the default, so stored {"deleteEnabled":true}
             * yields true together with the default's valid-days count.
             */
            private val deleteEnabled = json.get("deleteEnabled")?.asBoolean ?: DataInfoSettings.default.canDeleteOldData()
            private val validDays = json.get("validDays")?.asInt ?: DataInfoSettings.default.getDaysToConsiderDataValid()

            override fun canDeleteOldData(): Boolean = deleteEnabled

            override fun getDaysToConsiderDataValid(): Int = validDays

        }
    }

    private companion object {
        const val DATA_INFO_SETTINGS_KEY = "DataInfoSettings"
    }
}
