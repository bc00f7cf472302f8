/*
 * Converts upload stream statistics to and from JSON, with their HTTP headers as a nested array of
 * name/value objects. Scalar fields are written and read directly. The header list goes through a
 * private Gson instance in the companion object that has only the header serializer registered, so
 * HeaderSerializer handles each list element. Reading fills a private read-only implementation at
 * construction.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.Header
import com.zalrobex.weplansdk.UploadStreamStat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class UploadStreamStatSerializer: ItemSerializer<UploadStreamStat> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): UploadStreamStat? {
        return json?.let { UploadStreamStatImpl(json as JsonObject) }
    }

    override fun serialize(
        src: UploadStreamStat?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("streamId", it.streamId)
                addProperty("chunkId", it.chunkId)
                addProperty("bytes", it.bytes)
                addProperty("timeMillis", it.timeMillis)
                // The inner it is the Long value, not the stat; timeToFirstByte is left out
                // entirely when null, and on reading an absent key gives null again.
                it.timeToFirstByte?.let { addProperty("timeToFirstByte", it) }
                add("headers", gson.toJsonTree(it.headers, headerListType))
            }
        }
    }

    private class UploadStreamStatImpl(json: JsonObject): UploadStreamStat {
        /**
         * Absent numeric keys fall back to zero, so a stat with a missing bytes key reads as 0
         * bytes.
         */
        override val streamId: Int = json["streamId"]?.asInt ?: 0
        override val chunkId: Int = json["chunkId"]?.asInt ?: 0
        override val timeMillis: Long = json["timeMillis"]?.asLong ?: 0
        override val bytes: Long = json["bytes"]?.asLong ?: 0
        override val timeToFirstByte: Long? = json["timeToFirstByte"]?.asLong
        /**
         * Headers are read from the headers array through the header list type, so
         * HeaderSerializer builds each element as a HeaderImpl.
         */
        override val headers: List<Header> = gson.fromJson(json.getAsJsonArray("headers"),
            headerListType
        )
    }

    private class HeaderSerializer: ItemSerializer<Header> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Header? {
            return json?.let { HeaderImpl(json as JsonObject) }
        }

        override fun serialize(
            src: Header?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("name", it.name)
                    addProperty("value", it.value)
                }
            }
        }

        private class HeaderImpl(json: JsonObject): Header {
            override val name: String = json["name"]?.asString ?: ""
            override val value: String = json["value"]?.asString ?: ""
        }
    }

    companion object {
        /**
         * The captured List<Header> type tells Gson the element type, which erasure would
         * otherwise hide, so the registered Header adapter is chosen for each element.
         */
        private val headerListType = object : TypeToken<List<Header>>() {}.type

        private val gson: Gson
                = GsonBuilder()
            .registerTypeHierarchyAdapter(Header::class.java, HeaderSerializer())
            .create()
    }
}
