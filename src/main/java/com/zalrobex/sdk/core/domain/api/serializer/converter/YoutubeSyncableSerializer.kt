/*
 * Turns a YouTube test record into a JSON object in the same way as the web serializer. The shared
 * KPI serializer, set up with the record's policy, writes the base fields. This code then adds the
 * host test id, origin, opinion score, video id, player params, optional result and optional
 * player error code. Nested types go through one lazily created Gson shared by all instances.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeParams
import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeResult
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.YoutubeSyncable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

internal class YoutubeSyncableSerializer : JsonSerializer<YoutubeSyncable> {

    companion object {
        private val serializer = EventualDatableKpiSerializer()
        private val gsonLazy = lazy {
            GsonFactory.create(listOf(
                YoutubeParams::class.java,
                YoutubeResult::class.java,
                OpinionScore::class.java
            ))
        }

        private val gson: Gson by gsonLazy
    }

    override fun serialize(src: YoutubeSyncable?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return run {
            if (src == null) return@run null

            // A null base result makes the whole method return null, so no partial object is
            // produced.
            val jsonObj = serializer.withPolicy(src.serializationPolicy).serialize(src, typeOfSrc, context) as JsonObject? ?: return@run null

            if (src.hostTestId.isNotEmpty()) {
                jsonObj.addProperty("hostTestId", src.hostTestId)
            }

            jsonObj.addProperty("origin", src.origin.getCode())

            if (src.opinionScore != null) {
                jsonObj.add("opinionScore", gson.toJsonTree(src.opinionScore, OpinionScore::class.java))
            }

            // The JSON key is videoId even though the property is named idVideo.
            jsonObj.addProperty("videoId", src.idVideo)
            jsonObj.add("params", gson.toJsonTree(src.params, YoutubeParams::class.java))
            if (src.result != null) {
                jsonObj.add("result", gson.toJsonTree(src.result, YoutubeResult::class.java))
            }
            // The error is copied to a local so the null check smart-casts it. The result and
            // playerError keys are left out completely when their values are absent.
            val error = src.error
            if (error != null) {
                jsonObj.addProperty("playerError", error.getCode())
            }

            jsonObj
        }
    }
}
