/*
 * Converts a MediaState to JSON whose "class" code selects the variant: Play adds one MediaConfig
 * under "element", PlayMixed adds a list under "elementList", and other states carry only the
 * code. Nested configs pass through a private Gson with MediaConfigSerializer registered, so
 * writing and reading use the same keys. A null input gives null in both directions, and
 * deserialize maps a missing "class" to UnknownState.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.media.MediaState
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.MediaCategory
import com.zalrobex.weplansdk.MediaConfig
import com.zalrobex.weplansdk.MediaExtra
import com.zalrobex.weplansdk.MediaKind
import com.zalrobex.weplansdk.MediaStateClass
import com.zalrobex.weplansdk.MediaType
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class MediaStateSerializer : ItemSerializer<MediaState> {

    companion object {
        /**
         * One Gson instance lives in the companion and is shared by all serializers. A hierarchy
         * adapter also matches any MediaConfig implementation, including ParsedMediaConfig.
         */
        private val gson = GsonBuilder()
            .registerTypeHierarchyAdapter(MediaConfig::class.java, MediaConfigSerializer())
            .create()

        /**
         * The TypeToken keeps the List<MediaConfig> element type, so Gson applies the adapter to
         * each entry and not only to the list.
         */
        private val listType = object: TypeToken<List<MediaConfig>>() {}.type
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): MediaState? {
        return (json as JsonObject?)?.let { jsonObject ->
            val mediaStateClass = jsonObject["class"]?.asInt?.let {
                MediaStateClass.fromCode(it)
            } ?: MediaStateClass.Unknown

            when(mediaStateClass) {
                MediaStateClass.Unknown -> MediaState.UnknownState
                MediaStateClass.NoPlay -> MediaState.NoPlayState
                MediaStateClass.Play -> MediaState.PlayState(
                    jsonObject["element"].asJsonObject?.let {
                        gson.fromJson(it, MediaConfig::class.java)
                    } ?: MediaConfig.Default
                )
                MediaStateClass.PlayMixed -> {
                    val mediaConfigList = jsonObject["elementList"].asJsonArray?.let {
                        // Parsing with listType turns each array entry into a ParsedMediaConfig.
                        gson.fromJson<List<MediaConfig>>(it, listType)
                    } ?: emptyList()
                    MediaState.PlayMixedState(mediaConfigList)
                }
            }
        }
    }

    override fun serialize(src: MediaState?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.run {
            JsonObject().apply {
                // The class code is written first, and deserialize reads it back to pick the
                // branch.
                addProperty("class", state.code)

                when (state) {
                    MediaStateClass.Play -> {
                        (this@run as MediaState.PlayState).mediaConfig.let {
                            gson.toJsonTree(it, MediaConfig::class.java)
                        }.let {
                            add("element", it)
                        }
                    }
                    MediaStateClass.PlayMixed -> {
                        (this@run as MediaState.PlayMixedState).mediaConfigList.let {
                            gson.toJsonTree(it, listType)
                        }.let {
                            add("elementList", it)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * This serializer is used only through the private gson, for single configs and for list
     * entries.
     */
    private class MediaConfigSerializer: ItemSerializer<MediaConfig> {

        companion object

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): MediaConfig? {
            return json?.let {
                ParsedMediaConfig(it as JsonObject)
            }
        }

        override fun serialize(
            src: MediaConfig?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.run {
                JsonObject().apply {
                    addProperty("type", type.code)
                    addProperty("kind", kind.code)
                    addProperty("category", category.code)
                    addProperty("extra", extra.code)
                    // The volume is stored under the key "high", and ParsedMediaConfig reads it
                    // from the same key.
                    addProperty("high", volume)
                    addProperty("span", span)
                }
            }
        }


        /**
         * All fields are read at construction, and a missing key takes its value from
         * MediaConfig.Default. The id is never written to JSON, so it always returns the default
         * id.
         */
        private class ParsedMediaConfig(json: JsonObject): MediaConfig {
            override val id: Int get() = MediaConfig.Default.id

            override val type: MediaType =
                json["type"]?.asInt?.let { MediaType.fromCode(it) }
                    ?: MediaConfig.Default.type

            override val kind: MediaKind =
                json["kind"]?.asInt?.let { MediaKind.fromCode(it) }
                    ?: MediaConfig.Default.kind

            override val category: MediaCategory =
                json["category"]?.asInt?.let { MediaCategory.fromCode(it) }
                    ?: MediaConfig.Default.category

            override val extra: MediaExtra =
                json["extra"]?.asInt?.let { MediaExtra.fromCode(it) }
                    ?: MediaConfig.Default.extra

            override val volume: Int =
                json["high"]?.asInt
                    ?: MediaConfig.Default.volume

            override val span: Long =
                json["span"]?.asLong
                    ?: MediaConfig.Default.span
        }
    }
}
