/*
 * Converts YoutubeKpiSettings to and from a JsonObject with three keys. terms goes to the
 * videoIdList array, and the two flags go to throughputIncludeDownloadRawInfo and
 * throughputIncludeUploadRawInfo. A null input gives null both ways, and JsonYoutubeKpiSettings
 * reads the keys once at construction.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.youtube.settings.YoutubeKpiSettings
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class YoutubeKpiSettingsSerializer : ItemSerializer<YoutubeKpiSettings> {

    companion object {
        private val videoIdListType = object : TypeToken<List<String>>() {}.type
        private val gson = GsonBuilder().create()
    }

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?):
            YoutubeKpiSettings? {
        if (json == null) return null
        // Non-object elements fail the cast with ClassCastException.
        return JsonYoutubeKpiSettings(json as JsonObject)
    }

    override fun serialize(src: YoutubeKpiSettings?,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?): JsonElement? {
        if (src == null) return null

        return JsonObject().apply {
            // The key pairing must match JsonYoutubeKpiSettings: isTrackingEnabled goes to the
            // download key and isEnabled to the upload key. Changing one side alone swaps the
            // flags on a round trip.
            add("videoIdList", gson.toJsonTree(src.terms, videoIdListType))
            addProperty("throughputIncludeDownloadRawInfo", src.isTrackingEnabled)
            addProperty("throughputIncludeUploadRawInfo", src.isEnabled)
        }
    }

    private class JsonYoutubeKpiSettings(json: JsonObject) : YoutubeKpiSettings {
        /**
         * A missing videoIdList gives an empty list; getAsJsonArray throws if the key holds
         * something other than an array.
         */
        override val terms: List<String> = json
            .getAsJsonArray("videoIdList")
            ?.let { gson.fromJson<List<String>>(it, videoIdListType) }
            .orEmpty()
        /**
         * Missing flags take the DefaultKpiSettings values.
         */
        override val isEnabled = json
            .get("throughputIncludeUploadRawInfo")
            ?.asBoolean ?: YoutubeKpiSettings.DefaultKpiSettings.isEnabled
        override val isTrackingEnabled = json
            .get("throughputIncludeDownloadRawInfo")
            ?.asBoolean ?: YoutubeKpiSettings.DefaultKpiSettings.isTrackingEnabled
    }
}
