/*
 * Turns a web test record into a JSON object. The shared KPI serializer, set up with the record's
 * own policy, writes the base fields first. This code then adds the host test id, origin code,
 * opinion score and web analysis. One Gson instance, built lazily and shared by every serializer
 * instance, writes the two nested types.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.WebAnalysis
import com.zalrobex.weplansdk.WebSyncable
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

internal class WebInfoSyncableSerializer : JsonSerializer<WebSyncable> {

    companion object {
        private val serializer = EventualDatableKpiSerializer()
        /**
         * The Gson is built only on first access, so it is not created until a record is actually
         * serialized.
         */
        private val gsonLazy = lazy {
            GsonFactory.create(listOf(
                WebAnalysis::class.java,
                OpinionScore::class.java
            ))
        }

        private val gson: Gson by gsonLazy
    }

    override fun serialize(src: WebSyncable?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return run {
            if (src == null) return@run null

            // If the base step yields null, the method returns null at once and none of the extra
            // keys are added.
            val jsonObj = serializer.withPolicy(src.serializationPolicy).serialize(src, typeOfSrc, context) as JsonObject? ?: return@run null

            // An empty hostTestId leaves the key out entirely rather than writing an empty value.
            if (src.hostTestId.isNotEmpty()) {
                jsonObj.addProperty("hostTestId", src.hostTestId)
            }

            jsonObj.addProperty("origin", src.origin.getCode())

            if (src.opinionScore != null) {
                jsonObj.add("opinionScore", gson.toJsonTree(src.opinionScore, OpinionScore::class.java))
            }

            jsonObj.add("webAnalysis", gson.toJsonTree(src.webAnalysis, WebAnalysis::class.java))

            jsonObj
        }
    }
}
