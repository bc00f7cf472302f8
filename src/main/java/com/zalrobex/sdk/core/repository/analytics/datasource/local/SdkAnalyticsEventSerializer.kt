/*
 * Converts analytics events to and from a JSON object that holds a name, a params array and a
 * millisecond timestamp. Serialization writes these fields directly. Deserialization wraps the
 * object in JsonAnalyticsEvent, which reads its properties once in its constructor. In both
 * directions params go through a shared Gson that routes each AnalyticsParam through
 * ParamSerializer. ParamSerializer stores each param as a type code, a key and a value.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.local

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.AnalyticsParam
import com.zalrobex.weplansdk.AnalyticsParamType
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SdkAnalyticsEventSerializer : ItemSerializer<AnalyticsEvent> {

    companion object {
        /**
         * Registered as a hierarchy adapter, so StringParam, LongParam and any other
         * AnalyticsParam subtype go through ParamSerializer.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(AnalyticsParam::class.java, ParamSerializer())
            .create()

        /**
         * Keeps the list's element type, so Gson applies the param adapter to each entry.
         */
        private val paramsType = object: TypeToken<List<AnalyticsParam>>() {}.type
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): AnalyticsEvent? {
        return json?.let {
            // A JSON element that is not an object, such as an array or JsonNull, throws
            // ClassCastException here instead of giving null.
            JsonAnalyticsEvent(it as JsonObject)
        }
    }

    override fun serialize(
        src: AnalyticsEvent?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("name", it.name)
                add("params", gson.toJsonTree(it.params, paramsType))
                // Written as a plain long, and the reader rebuilds WeplanDate from it, so a value
                // of 1700 stays 1700 through a round trip.
                addProperty("timestamp", it.date.millis)
            }
        }
    }

    private class JsonAnalyticsEvent(json: JsonObject) : AnalyticsEvent {
        /**
         * A missing name becomes an empty string rather than failing.
         */
        override val name: String = json.get("name")?.asString.orEmpty()
        /**
         * A missing params key gives an empty list, while a params value that is not an array
         * makes getAsJsonArray throw.
         */
        override val params: List<AnalyticsParam> = json.getAsJsonArray("params")?.asJsonArray?.let {
            gson.fromJson<List<AnalyticsParam>>(it, paramsType)
        } ?: emptyList()
        /**
         * A missing timestamp yields WeplanDate(0).
         */
        override val date: WeplanDate =
            WeplanDate(json.get("timestamp")?.asLong ?: 0)
    }

    private class ParamSerializer: ItemSerializer<AnalyticsParam> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): AnalyticsParam? {
            return if (json is JsonObject) {
                // A missing type key falls back to Unknown.
                val type = json.get("type")?.asString?.let {
                    AnalyticsParamType.fromCode(it)
                } ?: AnalyticsParamType.Unknown

                // With no key, or with a type of Unknown, the param deserializes as null.
                json.get("key")?.asString?.let { key ->
                    when (type) {
                        // The value must be present: a missing value makes the !! throw
                        // NullPointerException, and a value of the wrong kind fails in asString or
                        // asLong.
                        AnalyticsParamType.StringValue -> AnalyticsParam.StringParam(key, json.get("value")?.asString!!)
                        AnalyticsParamType.LongValue -> AnalyticsParam.LongParam(key, json.get("value")?.asLong!!)
                        AnalyticsParamType.Unknown -> null
                    }
                }
            } else {
                null
            }
        }

        override fun serialize(
            src: AnalyticsParam?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    // The type code is written so that deserialize can choose how to read the
                    // value back.
                    addProperty("type", it.getType().getCode())
                    addProperty("key", it.getKey())
                    when (it.getType()) {
                        // The cast follows the declared type, so a param whose value does not
                        // match its type throws ClassCastException.
                        AnalyticsParamType.StringValue -> addProperty("value", it.getValue() as String)
                        AnalyticsParamType.LongValue -> addProperty("value", it.getValue() as Long)
                        // Unknown values are stored as text. If their code reads back as Unknown,
                        // deserialize returns null and the param is lost on a round trip.
                        AnalyticsParamType.Unknown -> addProperty("value", it.getValue().toString())
                    }
                }
            }
        }

    }
}
