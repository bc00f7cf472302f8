/*
 * Converts YoutubeParams to and from Gson JSON objects. serialize writes the five Int properties
 * under fixed keys, and deserialize wraps the object in JsonYoutubeParams, which reads the same
 * keys back, so a round trip restores each value.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeParams
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class YoutubeParamsSerializer: ItemSerializer<YoutubeParams> {

    companion object

    /**
     * A null input yields null, and an element that is not a JsonObject fails the cast with
     * ClassCastException.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): YoutubeParams? {
        return json?.let {
            JsonYoutubeParams(json as JsonObject)
        }
    }

    /**
     * Each property pairs with the one key that JsonYoutubeParams reads. For example, fps 30 is
     * stored as videoDurationSeconds: 30 and read back as fps 30.
     */
    override fun serialize(src: YoutubeParams?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {

        return src?.let {
            JsonObject().apply {
                addProperty("videoWidth", src.width)
                addProperty("videoHeight", src.height)
                addProperty("videoStartSeconds", src.startOffset)
                addProperty("videoDurationSeconds", src.fps)
                addProperty("throughputSamplingMillis", src.bufferPercent)
            }
        }
    }

    // Each value falls back to the default params when its key is absent
    private class JsonYoutubeParams(json: JsonObject): YoutubeParams {
        /**
         * Values are read once, at construction. A key holding a non-numeric value makes asInt
         * throw instead of falling back to the default.
         */
        override val width: Int = json["videoWidth"]?.asInt ?: YoutubeParams.DefaultYoutubeParams.width
        override val height: Int = json["videoHeight"]?.asInt ?: YoutubeParams.DefaultYoutubeParams.height
        override val startOffset: Int = json["videoStartSeconds"]?.asInt ?: YoutubeParams.DefaultYoutubeParams.startOffset
        override val fps: Int = json["videoDurationSeconds"]?.asInt ?: YoutubeParams.DefaultYoutubeParams.fps
        override val bufferPercent: Int = json["throughputSamplingMillis"]?.asInt ?: YoutubeParams.DefaultYoutubeParams.bufferPercent
    }
}
