/*
 * Converts a video test into a JSON object. A shared eventual-datable KPI serializer, adjusted by
 * the test's serialization policy, writes the base fields. This serializer then appends host test
 * id, origin, optional opinion score and the video analysis through a lazily built Gson. Null
 * input or a null base result yields null.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.VideoAnalysis
import com.zalrobex.weplansdk.VideoSyncable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class VideoInfoSyncableSerializer: JsonSerializer<VideoSyncable> {

    override fun serialize(
        src: VideoSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        if (src == null) return null

        val serializer = kpiSerializer.withPolicy(src.serializationPolicy)

        // A null base result returns null, and a non-object one throws ClassCastException.
        val jsonObject = serializer.serialize(src, typeOfSrc, context) as JsonObject? ?: return null
        val hostTestId = src.hostTestId
        // An empty hostTestId omits the key.
        if (hostTestId.isNotEmpty()) {
            jsonObject.addProperty("hostTestId", hostTestId)
        }
        jsonObject.addProperty("origin", src.origin.value)
        src.opinionScore?.also {
            jsonObject.add("opinionScore", gson.toJsonTree(it, OpinionScore::class.java))
        }
        // The video analysis is always written, unlike the optional opinion score above.
        jsonObject.add("videoAnalisis", gson.toJsonTree(src.videoAnalysis, VideoAnalysis::class.java))

        return jsonObject
    }

    companion object {

        private val kpiSerializer = EventualDatableKpiSerializer()

        /**
         * Built once on first use and then shared by every call.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    VideoAnalysis::class.java,
                    OpinionScore::class.java
                )
            )
        }

    }

}
