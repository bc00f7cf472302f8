/*
 * Stores TemporalIdSettings as a JSON string under one preferences key and keeps the last saved or
 * read value in memory. save updates the cache and then writes; get tries the cache, then the
 * stored string, then TemporalIdSettings.Default. A lazily built shared Gson sends every
 * TemporalIdSettings implementation through the nested serializer.
 */
package com.zalrobex.sdk.core.repository.identity.temporal

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PreferencesManager
import com.zalrobex.weplansdk.Repository
import com.zalrobex.weplansdk.TemporalIdSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class PreferencesTemporalIdSettingsRepository(
    private val preferencesManager: PreferencesManager
) : Repository<TemporalIdSettings> {

    /**
     * Once this is set, get no longer reads preferences.
     */
    private var cached: TemporalIdSettings? = null

    override fun save(data: TemporalIdSettings) {
        cached = data
        gson.toJson(data, TemporalIdSettings::class.java).run {
            preferencesManager.putString("TemporalIdSettings", this)
        }
    }

    /**
     * If nothing is stored, Default is returned without being cached, so the next call reads
     * preferences again.
     */
    override fun get(): TemporalIdSettings = cached
        ?: readSettings()?.also { cached = it }
        ?: TemporalIdSettings.Default

    private fun readSettings(): TemporalIdSettings? {
        // A missing or empty value gives null instead of being parsed.
        return preferencesManager.getString("TemporalIdSettings", "")
            .takeIf { s -> s.isNotEmpty() }
            ?.let { gson.fromJson(it, TemporalIdSettings::class.java) }
    }

    private class TemporalIdSettingsSerializer : ItemSerializer<TemporalIdSettings> {

        companion object

        private class JsonTemporalIdSettings(json: JsonObject) : TemporalIdSettings {
            /**
             * Each missing field falls back on its own; for example, {"validDays":7} gives 7 days
             * and Default's enabled flag.
             */
            private val enabled: Boolean =
                json[realAccountInfoEnabled]?.asBoolean
                    ?: TemporalIdSettings.Default.isRealAccountInfoEnabled()

            private val days: Int =
                json[validDays]?.asInt
                    ?: TemporalIdSettings.Default.getValidDays()

            override fun isRealAccountInfoEnabled(): Boolean = enabled

            override fun getValidDays(): Int = days
        }

        /**
         * Writes only the two fields, and a null src gives null.
         */
        override fun serialize(src: TemporalIdSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? =
            src?.let {
                JsonObject().apply {
                    addProperty(realAccountInfoEnabled, src.isRealAccountInfoEnabled())
                    addProperty(validDays, src.getValidDays())
                }
            }

        /**
         * The cast means any JSON value that is not an object throws ClassCastException.
         */
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TemporalIdSettings? =
            json?.let{ JsonTemporalIdSettings(json as JsonObject) }
    }

    companion object {

        private const val realAccountInfoEnabled = "realAccountInfoEnabled"
        private const val validDays = "validDays"

        /**
         * The hierarchy adapter also covers subclasses and anonymous implementations.
         */
        private val gson: Gson by lazy {
            GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeHierarchyAdapter(TemporalIdSettings::class.java, TemporalIdSettingsSerializer())
                .create()
        }
    }
}
