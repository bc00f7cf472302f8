/*
 * Converts YoutubeSettings to and from JSON for Gson. serialize writes the two sub-objects under
 * "kpiSettings" and "params". deserialize wraps the incoming object in a private implementation
 * that reads those same keys back. A missing or null key falls back to a default instance, so even
 * an empty object yields complete settings. Both directions share one Gson built lazily by
 * GsonFactory for the two sub-types.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeParams
import com.zalrobex.sdk.core.domain.controller.kpi.youtube.settings.YoutubeKpiSettings
import com.zalrobex.sdk.core.domain.controller.kpi.youtube.settings.YoutubeSettings
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class YoutubeSettingsSerializer: ItemSerializer<YoutubeSettings> {

    /**
     * Null input gives null. A non-null element that is not a JSON object fails at the cast
     * instead of producing defaults.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): YoutubeSettings? {
        return json?.let {
            YoutubeSettingsImpl(json as JsonObject)
        }
    }

    /**
     * Writes the same keys that YoutubeSettingsImpl reads, so the output deserializes back to
     * equivalent settings.
     */
    override fun serialize(src: YoutubeSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                add("kpiSettings", gson.toJsonTree(it.kpiSettings, YoutubeKpiSettings::class.java))
                add("params", gson.toJsonTree(it.params, YoutubeParams::class.java))
            }
        }
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the instance is built once on first access. It
         * is then reused by every serializer and by YoutubeSettingsImpl.
         */
        private val gsonLazy: Lazy<Gson> = lazy {
            GsonFactory.create(
                listOf(
                    YoutubeKpiSettings::class.java,
                    YoutubeParams::class.java
                )
            )
        }
        private val gson: Gson get() = gsonLazy.value
    }

    /**
     * Both properties are parsed in the constructor, so the JsonObject is not kept after
     * construction.
     */
    private class YoutubeSettingsImpl(json: JsonObject): YoutubeSettings {

        /**
         * An absent key and an explicit JSON null both give the default. For example,
         * {"params":{}} yields DefaultKpiSettings plus params parsed from the empty object.
         */
        override val kpiSettings: YoutubeKpiSettings =
            json.get("kpiSettings")?.takeUnless { it.isJsonNull }?.asJsonObject?.let { gson.fromJson(it, YoutubeKpiSettings::class.java) } ?: YoutubeKpiSettings.DefaultKpiSettings

        override val params: YoutubeParams =
            json.get("params")?.takeUnless { it.isJsonNull }?.asJsonObject?.let { gson.fromJson(it, YoutubeParams::class.java) } ?: YoutubeParams.DefaultYoutubeParams

    }
}
