/*
 * Persists cell data settings as one JSON string in the preferences manager and keeps the last
 * read or saved value in memory. A Gson instance with a custom adapter writes each threshold set
 * as a range string under a fixed key, and rebuilds a settings object from those strings on read.
 * saveSettings updates the cache before writing, so later getSettings calls return the saved
 * object without parsing again.
 */
package com.zalrobex.sdk.core.repository.kpi.cell.data

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellDataSettings
import com.zalrobex.weplansdk.CellDataSettingsRepository
import com.zalrobex.weplansdk.DbmRangeThresholds
import com.zalrobex.weplansdk.PreferencesManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

import java.lang.reflect.Type

internal class PreferencesManagerCellDataSettingsRepository(private val preferencesManager: PreferencesManager) :
    CellDataSettingsRepository {

    /**
     * Null means not loaded yet. After the first getSettings it holds either the stored settings
     * or the default, so storage is read at most once until a save replaces it.
     */
    private var cachedSettings: CellDataSettings? = null

    override fun getSettings(): CellDataSettings {
        // On a cache miss the read result is cached first. If nothing is stored, the cache is then
        // set to the default instance, so later calls do not read the empty preference again.
        return cachedSettings ?: readSettings().run {
            cachedSettings = this
            this ?: CellDataSettings.Default.instance.apply {
                cachedSettings = this
            }
        }
    }

    private fun readSettings(): CellDataSettings? {
        // An empty string marks a missing value, so an absent key yields null and getSettings
        // falls back to the default.
        val json = preferencesManager.getString(CELL_DATA_SETTINGS, "")
        return if (json.isNotEmpty()) gson.fromJson(json, CellDataSettings::class.java) else null
    }

    override fun saveSettings(settings: CellDataSettings) {
        cachedSettings = settings
        preferencesManager.putString(CELL_DATA_SETTINGS, gson.toJson(settings, CellDataSettings::class.java))
    }

    companion object {
        /**
         * Preference key shared by read and save; changing it leaves previously saved settings
         * unread.
         */
        private const val CELL_DATA_SETTINGS = "cellDataSettings"

        /**
         * The adapter is registered for CellDataSettings exactly, so the toJson and fromJson calls
         * pass that class explicitly to reach it.
         */
        private val gson = GsonBuilder()
            .registerTypeAdapter(CellDataSettings::class.java, CellDataSettingsSerializer())
            .create()

    }

    private class CellDataSettingsSerializer : ItemSerializer<CellDataSettings> {

        companion object {
            /**
             * These strings are the stored JSON keys; renaming one makes previously saved values
             * fall back to defaults on read.
             */
            private const val nrCellDbmRangeField = "nrCellDbmRange"
            private const val lteCellDbmRangeField = "lteCellDbmRange"
            private const val wcdmaCellRscpRangeField = "wcdmaCellRscpRange"
            private const val wcdmaCellRssiRangeField = "wcdmaCellRssiRange"
            private const val gsmCelldbmRangeField = "gsmCelldbmRange"
            private const val cdmaCellDbmRangeField = "cdmaCelldbmRange"
            private const val wifiRssiRangeField = "wifiRssiRange"
        }

        override fun deserialize(
            json: JsonElement?,
            type: Type?,
            context: JsonDeserializationContext?
        ): CellDataSettings? {
            // Parses every threshold once, when the view object is constructed.
            return json?.let { JsonCellDataSettings(json as JsonObject) }
        }

        override fun serialize(
            src: CellDataSettings?,
            type: Type?,
            context: JsonSerializationContext?
        ): JsonElement {
            return JsonObject().apply {
                // A null source yields an empty object, which reads back with every threshold at
                // its default.
                src?.let {
                    addProperty(nrCellDbmRangeField, it.nrDbmRangeThresholds.toRangeString())
                    addProperty(lteCellDbmRangeField, it.lteDbmRangeThresholds.toRangeString())
                    addProperty(wcdmaCellRscpRangeField, it.wcdmaRscpRangeThresholds.toRangeString())
                    addProperty(wcdmaCellRssiRangeField, it.wcdmaRssiRangeThresholds.toRangeString())
                    addProperty(gsmCelldbmRangeField, it.gsmDbmRangeThresholds.toRangeString())
                    addProperty(cdmaCellDbmRangeField, it.cdmaDbmRangeThresholds.toRangeString())
                    addProperty(wifiRssiRangeField, it.wifiRssiRangeThresholds.toRangeString())
                }
            }
        }

        private class JsonCellDataSettings(json: JsonObject) : CellDataSettings {

            /**
             * A missing key gives DbmRangeThresholds() instead of failing, so partial JSON still
             * produces a complete settings object.
             */
            override val nrDbmRangeThresholds = json[nrCellDbmRangeField]?.asString?.let { DbmRangeThresholds.fromString(it) } ?: DbmRangeThresholds()
            override val lteDbmRangeThresholds = json[lteCellDbmRangeField]?.asString?.let { DbmRangeThresholds.fromString(it) } ?: DbmRangeThresholds()
            override val wcdmaRscpRangeThresholds = json[wcdmaCellRscpRangeField]?.asString?.let { DbmRangeThresholds.fromString(it) } ?: DbmRangeThresholds()
            override val wcdmaRssiRangeThresholds = json[wcdmaCellRssiRangeField]?.asString?.let { DbmRangeThresholds.fromString(it) } ?: DbmRangeThresholds()
            override val gsmDbmRangeThresholds = json[gsmCelldbmRangeField]?.asString?.let { DbmRangeThresholds.fromString(it) } ?: DbmRangeThresholds()
            override val cdmaDbmRangeThresholds = json[cdmaCellDbmRangeField]?.asString?.let { DbmRangeThresholds.fromString(it) } ?: DbmRangeThresholds()
            override val wifiRssiRangeThresholds = json[wifiRssiRangeField]?.asString?.let { DbmRangeThresholds.fromString(it) } ?: DbmRangeThresholds()
        }

    }


}
