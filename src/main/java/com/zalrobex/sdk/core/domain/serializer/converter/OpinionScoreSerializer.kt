/*
 * Maps OpinionScore to a JSON object with integer keys userScore and maxScore and back, with null
 * giving null both ways. When reading, a missing key takes its value from
 * OpinionScore.OpinionScoreDefaults.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.OpinionScore
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class OpinionScoreSerializer : ItemSerializer<OpinionScore> {

    companion object {}

    override fun serialize(src: OpinionScore?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        return if(src == null) {
            null
        } else {
            JsonObject().apply {
                addProperty("userScore", src.userScore)
                addProperty("maxScore", src.maxScore)
            }
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): OpinionScore? {
        return if(json == null) {
            null
        } else {
            // Input that is not a JSON object fails this cast with ClassCastException.
            DeserializedOpinionScore(json as JsonObject)
        }
    }

    /**
     * Both values are read once when the object is built, for example {"userScore":4} gives
     * userScore 4 and the default maxScore.
     */
    private class DeserializedOpinionScore(json: JsonObject): OpinionScore {
        override val userScore: Int = json.get("userScore")?.asInt ?: OpinionScore.OpinionScoreDefaults.userScore
        override val maxScore: Int = json.get("maxScore")?.asInt ?: OpinionScore.OpinionScoreDefaults.maxScore
    }
}
