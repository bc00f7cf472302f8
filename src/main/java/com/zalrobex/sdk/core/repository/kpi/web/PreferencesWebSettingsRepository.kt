/*
 * Keeps web analysis settings and the time of the last web analysis in preferences, each with its
 * own in-memory cache. The getters fill their cache from preferences on first use. The setters
 * update the cache at once and write to preferences in a background task, so later reads on this
 * instance see the new value even before it is stored. Settings are stored as a JSON object by a
 * Gson instance whose WebSettings adapter calls that same instance for the URL list and for the
 * per-network profiles. Any field missing from the stored JSON falls back to its default on read.
 */
package com.zalrobex.sdk.core.repository.kpi.web

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.WebAnalysisSettingsSerializer
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.PreferencesManager
import com.zalrobex.weplansdk.WebAnalysisSettings
import com.zalrobex.weplansdk.WebSettings
import com.zalrobex.weplansdk.WebSettingsRepository
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PreferencesWebSettingsRepository(
    private val preferencesManager: PreferencesManager
) : WebSettingsRepository {

    companion object {
        private const val KEY_WEB_SETTINGS = "WebSettings"
        private const val KEY_LAST_WEB_ANALYSIS_TIMESTAMP = "LatestWebAnalysisTimestamp"
    }

    /**
     * Holds the last value parsed from preferences or set by a caller; the default object is not
     * stored here.
     */
    private var settingsCache: WebSettings? = null
    /**
     * Filled by the first get or by any set; preferences are read at most once to fill it.
     */
    private var lastAnalysisDateCache: WeplanDate? = null

    /**
     * Returns null rather than the default for an empty string, so the getter can tell a stored
     * value from an absent one.
     */
    private fun readSettings(): WebSettings? {
        val settingsStored = preferencesManager.getString(KEY_WEB_SETTINGS)
        return if (settingsStored.isNotEmpty()) {
            WebGsonHolder.gson.fromJson(settingsStored, WebSettings::class.java)
        } else null
    }

    /**
     * A cached value is returned at once. Otherwise the stored JSON is parsed and cached, and the
     * default is returned only when nothing is stored.
     */
    override var settings: WebSettings
        get() {
            if (settingsCache == null) {
                settingsCache = readSettings()
            } else {
                return settingsCache!!
            }

            // The default is returned without being cached
            if (settingsCache == null) {
                return WebSettings.DefaultWebSettings
            }

            return settingsCache!!
        }
        set(value) {
            settingsCache = value
            // Serialization and the preference write run in a background task. Until they finish,
            // readers see only the cache set above.
            doAsync {
                val newSettings = WebGsonHolder.gson.toJson(value, WebSettings::class.java)
                preferencesManager.putString(KEY_WEB_SETTINGS, newSettings)
            }
        }

    override var lastAnalysisDate: WeplanDate
        get() {
            if (lastAnalysisDateCache == null) {
                // A missing timestamp reads as 0L, and the date built from it is cached like a
                // stored one.
                val sessionStorageStamp = preferencesManager.getLong(KEY_LAST_WEB_ANALYSIS_TIMESTAMP, 0L)
                lastAnalysisDateCache = WeplanDate(sessionStorageStamp)
            }
            return lastAnalysisDateCache!!
        }
        set(value) {
            lastAnalysisDateCache = value
            doAsync {
                // Stored as value.millis, the same long that the getter reads back and wraps in a
                // WeplanDate.
                preferencesManager.putLong(KEY_LAST_WEB_ANALYSIS_TIMESTAMP, value.millis)
            }
        }

    private object WebGsonHolder {
        /**
         * Both adapters cover their type hierarchies, so default objects and JsonWebSettings
         * instances alike are written through them. WebSettingsSerializer reuses this instance for
         * nested values.
         */
        val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(WebSettings::class.java, WebSettingsSerializer())
            .registerTypeHierarchyAdapter(WebAnalysisSettings::class.java, WebAnalysisSettingsSerializer())
            .create()
    }

    private class WebSettingsSerializer : ItemSerializer<WebSettings> {
        override fun deserialize(
            element: JsonElement?,
            type: Type?,
            context: JsonDeserializationContext?
        ): WebSettings? {
            return element?.let { JsonWebSettings(it as JsonObject) }
        }

        override fun serialize(
            src: WebSettings?,
            type: Type?,
            context: JsonSerializationContext?
        ): JsonElement {
            // A null source yields an empty object, not null. Reading that back gives every field
            // from the defaults.
            return JsonObject().apply {
                src?.let {
                    add("urlList", WebGsonHolder.gson.toJsonTree(it.urlList, listType))
                    // The key banDuration differs from the property name; the reader below looks
                    // up the same key.
                    addProperty("banDuration", it.banTimeInMinutes)
                    addProperty("saveRawTiming", it.saveRawTimingInfo())
                    // Each profile is written through WebAnalysisSettingsSerializer, since the
                    // declared type matches its registered hierarchy.
                    add("profile2g", WebGsonHolder.gson.toJsonTree(it.get2gWebAnalysisSettings(), WebAnalysisSettings::class.java))
                    add("profile3g", WebGsonHolder.gson.toJsonTree(it.get3gWebAnalysisSettings(), WebAnalysisSettings::class.java))
                    add("profile4g", WebGsonHolder.gson.toJsonTree(it.get4gWebAnalysisSettings(), WebAnalysisSettings::class.java))
                    add("profile5g", WebGsonHolder.gson.toJsonTree(it.get5gWebAnalysisSettings(), WebAnalysisSettings::class.java))
                    add("profileWifi", WebGsonHolder.gson.toJsonTree(it.getWifiWebAnalysisSettings(), WebAnalysisSettings::class.java))
                }
            }
        }

        companion object {
            /**
             * The TypeToken keeps the generic List<String> type, which a class literal would
             * erase. It is used both to write and to read urlList.
             */
            private val listType = object : TypeToken<List<String>>(){}.type
        }

        /**
         * Every field is read when the object is built. Each missing one falls back to the
         * matching default: for example, {"banDuration":30} gives a 30-minute ban with the default
         * URL list, the default raw-timing flag and all five default profiles.
         */
        private class JsonWebSettings(json: JsonObject) : WebSettings {
            override val urlList: List<String> = json.getAsJsonArray("urlList")?.let {
                WebGsonHolder.gson.fromJson<List<String>>(it, listType)
            } ?: WebSettings.DefaultWebSettings.urlList

            override val banTimeInMinutes: Int = json["banDuration"]?.asInt
                ?: WebSettings.DefaultWebSettings.banTimeInMinutes

            private val saveRawTiming: Boolean = json["saveRawTiming"]?.asBoolean
                ?: WebSettings.DefaultWebSettings.saveRawTimingInfo()

            /**
             * Each profile object is parsed by the shared Gson instance, so
             * WebAnalysisSettingsSerializer decides its contents. A missing key gives
             * DefaultWebAnalysisSettings.
             */
            private val profile2g: WebAnalysisSettings = json["profile2g"]?.asJsonObject?.let {
                WebGsonHolder.gson.fromJson(it, WebAnalysisSettings::class.java)
            } ?: WebAnalysisSettings.DefaultWebAnalysisSettings
            private val profile3g: WebAnalysisSettings = json["profile3g"]?.asJsonObject?.let {
                WebGsonHolder.gson.fromJson(it, WebAnalysisSettings::class.java)
            } ?: WebAnalysisSettings.DefaultWebAnalysisSettings
            private val profile4g: WebAnalysisSettings = json["profile4g"]?.asJsonObject?.let {
                WebGsonHolder.gson.fromJson(it, WebAnalysisSettings::class.java)
            } ?: WebAnalysisSettings.DefaultWebAnalysisSettings
            private val profile5g: WebAnalysisSettings = json["profile5g"]?.asJsonObject?.let {
                WebGsonHolder.gson.fromJson(it, WebAnalysisSettings::class.java)
            } ?: WebAnalysisSettings.DefaultWebAnalysisSettings
            private val profileWifi: WebAnalysisSettings = json["profileWifi"]?.asJsonObject?.let {
                WebGsonHolder.gson.fromJson(it, WebAnalysisSettings::class.java)
            } ?: WebAnalysisSettings.DefaultWebAnalysisSettings

            override fun get2gWebAnalysisSettings(): WebAnalysisSettings = profile2g

            override fun get3gWebAnalysisSettings(): WebAnalysisSettings = profile3g

            override fun get4gWebAnalysisSettings(): WebAnalysisSettings = profile4g

            override fun get5gWebAnalysisSettings(): WebAnalysisSettings = profile5g

            override fun getWifiWebAnalysisSettings(): WebAnalysisSettings = profileWifi

            override fun saveRawTimingInfo(): Boolean = saveRawTiming
        }
    }
}
