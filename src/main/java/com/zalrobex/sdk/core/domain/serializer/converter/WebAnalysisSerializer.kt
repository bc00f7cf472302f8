/*
 * Converts WebAnalysis results to and from Gson JSON trees as an ItemSerializer for the whole
 * result. Deserialization wraps the incoming JsonObject in private read-only classes that pull out
 * each field at construction and apply defaults for optional keys. Serialization walks the
 * interface and writes the same key names back, so the two directions must be changed together.
 * Resource lists go through a companion Gson whose hierarchy adapter routes every ResourceEntry to
 * the nested entry serializer, and settings use a separate lazily built Gson.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.ResourceEntry
import com.zalrobex.weplansdk.ResourceSummary
import com.zalrobex.weplansdk.ThroughputSummary
import com.zalrobex.weplansdk.WebAnalysis
import com.zalrobex.weplansdk.WebError
import com.zalrobex.weplansdk.WebErrorCode
import com.zalrobex.weplansdk.WebSettings
import com.zalrobex.weplansdk.WebTiming
import com.zalrobex.weplansdk.WebTimingDelta
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Locale

/** Serializes and deserializes [WebAnalysis] results. */
internal class WebAnalysisSerializer: ItemSerializer<WebAnalysis> {

    /**
     * Handles single ResourceEntry elements for the companion gson, which calls it for each item
     * of a resource list in both directions.
     */
    private class EntryResourceSerializer : ItemSerializer<ResourceEntry> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ResourceEntry? {
            // A null element gives null, and any element that is not an object fails on the cast.
            return json?.let { JsonResourceEntry(it as JsonObject) }
        }

        /**
         * Writes the same five keys that JsonResourceEntry reads; a null entry yields a null
         * element.
         */
        override fun serialize(
            src: ResourceEntry?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement? = src?.let { j ->
            JsonObject().apply {
                addProperty("initiatorType", j.initiatorType)
                addProperty("requestStart", j.requestStart)
                addProperty("responseEnd", j.responseEnd)
                addProperty("transferSizeBytes", j.transferSizeBytes)
                addProperty("encodedBodyBytes", j.encodedBodyBytes)
            }
        }

        /**
         * Each absent key falls back to a default, so an empty object reads as initiator "Unknown"
         * with zero times and sizes.
         */
        private class JsonResourceEntry(json: JsonObject) : ResourceEntry {
            override val initiatorType: String = json["initiatorType"]?.asString ?: "Unknown"
            override val requestStart: Double = json["requestStart"]?.asDouble ?: 0.0
            override val responseEnd: Double = json["responseEnd"]?.asDouble ?: 0.0
            override val transferSizeBytes: Long = json["transferSizeBytes"]?.asLong ?: 0L
            override val encodedBodyBytes: Long = json["encodedBodyBytes"]?.asLong ?: 0L
        }

    }

    /**
     * Every property is read eagerly in the constructor, so malformed input fails when the
     * analysis is built rather than when a property is first read.
     */
    private class JsonWebAnalysis(json: JsonObject): WebAnalysis {

        /**
         * The url, width and height properties have no fallback, so the object must contain all
         * three keys.
         */
        override val url: String = json["url"].asString
        override val width: Int = json["width"].asInt
        override val height: Int = json["height"].asInt
        /**
         * Missing settings give WebSettings.Default instead of null.
         */
        override val settings: WebSettings = json["settings"]?.asJsonObject?.let { obj ->
            settingsGson.fromJson(obj, WebSettings::class.java)
        } ?: WebSettings.Default

        override val timing: WebTiming? = json["timing"]?.asJsonObject?.let { obj ->
            JsonWebTiming(obj)
        }

        override val timingDelta: WebTimingDelta? = json["timingDelta"]?.asJsonObject?.let { obj ->
            JsonWebTimingDelta(obj)
        }

        /**
         * Throughput is read from a nested object with a required maxThroughput child and an
         * optional resourceList array; a missing throughput object produces ResourceSummary.Empty.
         */
        override val throughput: ResourceSummary = json["throughput"]?.asJsonObject?.let { root ->
            val mt = root["maxThroughput"]?.asJsonObject ?: return@let null
            val listJson = root["resourceList"]?.asJsonArray
            // The generic type token lets the companion gson apply EntryResourceSerializer to each
            // element. An absent array reads as an empty list, which matches serialize leaving the
            // key out for an empty list.
            val list: List<ResourceEntry> = listJson?.let {
                gson.fromJson<List<ResourceEntry>>(it, resourceListType)
            } ?: emptyList()

            // The maxThroughput fields default to zero one by one, so {"maxThroughput":{}} still
            // yields a summary of zeros. The resourcesCount and encodedBodySizeTotal values are
            // read from root inside JsonResourceSummary.
            JsonResourceSummary(
                root,
                fromInclusive = mt["fromInclusive"]?.asInt ?: 0,
                toExclusive = mt["toExclusive"]?.asInt ?: 0,
                transferSizeBytesSum = mt["transferSizeBytesSum"]?.asLong ?: 0L,
                duration = mt["duration"]?.asDouble ?: 0.0,
                throughputBps = mt["throughputBps"]?.asDouble ?: 0.0,
                resourceList = list
            )
        } ?: ResourceSummary.Empty

        override val error: WebError? = json["error"]?.asJsonObject?.let { obj ->
            JsonWebError(obj)
        }

        /**
         * All 21 timestamps are required; each stored long is wrapped in a WeplanDate, and
         * serialize writes it back from its millis.
         */
        private class JsonWebTiming(json: JsonObject): WebTiming {
            override val connectStart: WeplanDate = WeplanDate(json["connectStart"].asLong)
            override val navigationStart: WeplanDate = WeplanDate(json["navigationStart"].asLong)
            override val loadEventEnd: WeplanDate = WeplanDate(json["loadEventEnd"].asLong)
            override val domLoading: WeplanDate = WeplanDate(json["domLoading"].asLong)
            override val secureConnectionStart: WeplanDate = WeplanDate(json["secureConnectionStart"].asLong)
            override val fetchStart: WeplanDate = WeplanDate(json["fetchStart"].asLong)
            override val domContentLoadedEventStart: WeplanDate = WeplanDate(json["domContentLoadedEventStart"].asLong)
            override val responseStart: WeplanDate = WeplanDate(json["responseStart"].asLong)
            override val responseEnd: WeplanDate = WeplanDate(json["responseEnd"].asLong)
            override val domInteractive: WeplanDate = WeplanDate(json["domInteractive"].asLong)
            override val domainLookupEnd: WeplanDate = WeplanDate(json["domainLookupEnd"].asLong)
            override val redirectStart: WeplanDate = WeplanDate(json["redirectStart"].asLong)
            override val requestStart: WeplanDate = WeplanDate(json["requestStart"].asLong)
            override val unloadEventEnd: WeplanDate = WeplanDate(json["unloadEventEnd"].asLong)
            override val unloadEventStart: WeplanDate = WeplanDate(json["unloadEventStart"].asLong)
            override val domComplete: WeplanDate = WeplanDate(json["domComplete"].asLong)
            override val domainLookupStart: WeplanDate = WeplanDate(json["domainLookupStart"].asLong)
            override val loadEventStart: WeplanDate = WeplanDate(json["loadEventStart"].asLong)
            override val domContentLoadedEventEnd: WeplanDate = WeplanDate(json["domContentLoadedEventEnd"].asLong)
            override val redirectEnd: WeplanDate = WeplanDate(json["redirectEnd"].asLong)
            override val connectEnd: WeplanDate = WeplanDate(json["connectEnd"].asLong)
        }

        /**
         * Each phase that is absent from the object reads as 0.
         */
        class JsonWebTimingDelta(json: JsonObject): WebTimingDelta {
            override val redirect: Long = json["redirect"]?.asLong ?: 0L
            override val appCache: Long = json["appCache"]?.asLong ?: 0L
            override val dns: Long = json["dns"]?.asLong ?: 0L
            override val tcp: Long = json["tcp"]?.asLong ?: 0L
            override val request: Long = json["request"]?.asLong ?: 0L
            override val response: Long = json["response"]?.asLong ?: 0L
            override val unload: Long = json["unload"]?.asLong ?: 0L
            override val processing: Long = json["processing"]?.asLong ?: 0L
            override val domContentLoaded: Long = json["domContentLoaded"]?.asLong ?: 0L
            override val load: Long = json["load"]?.asLong ?: 0L
        }

        class JsonResourceSummary(
            json: JsonObject,
            fromInclusive: Int,
            toExclusive: Int,
            transferSizeBytesSum: Long,
            duration: Double,
            throughputBps: Double,
            override val resourceList: List<ResourceEntry>
        ): ResourceSummary {
            /**
             * Groups the five maximum-throughput figures passed to the constructor into one
             * ThroughputSummary value.
             */
            override val maxThroughput: ThroughputSummary =
                JsonThroughputSummary(
                    fromInclusive = fromInclusive,
                    toExclusive = toExclusive,
                    transferSizeBytesSum = transferSizeBytesSum,
                    duration = duration,
                    throughputBps = throughputBps
                )
            /**
             * The resourcesCount and encodedBodySizeTotal keys have no fallback, so any serialized
             * throughput must include them, as serialize always does.
             */
            override val resourcesCount: Int = json["resourcesCount"].asInt
            override val encodedBodySizeTotal: Long = json["encodedBodySizeTotal"].asLong
            /**
             * Example: {"encodedBodySizeTotal": 5000} with no transferSizeTotal reads back a
             * transfer total of 5000.
             */
            override val transferSizeTotal: Long = json["transferSizeTotal"]?.asLong ?: encodedBodySizeTotal

            private class JsonThroughputSummary(
                override val fromInclusive: Int,
                override val toExclusive: Int,
                override val transferSizeBytesSum: Long,
                override val duration: Double,
                override val throughputBps: Double
            ): ThroughputSummary

        }

    }

    private class JsonWebError(json: JsonObject): WebError {
        /**
         * An absent code takes the error code of WebError.Default; an integer code is mapped
         * through WebErrorCode.fromValue.
         */
        override val code: WebErrorCode = json["code"]?.asInt?.let { i ->
            WebErrorCode.fromValue(i)
        } ?: WebError.Default.errorCode()
        override val description: String? = json["description"]?.asString
    }


    /**
     * A null element gives null, and an element that is not an object fails on the cast.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): WebAnalysis? = json?.let { JsonWebAnalysis(it as JsonObject) }

    /**
     * A null source yields an empty JsonObject rather than null, which differs from deserialize.
     */
    override fun serialize(
        src: WebAnalysis?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = JsonObject().apply {
        src?.let { data ->
            addProperty("url", data.url)
            addProperty("width", data.width)
            addProperty("height", data.height)
            // Settings go through settingsGson with the declared WebSettings type. They are always
            // written, because the property is non-null.
            val settingsJson = settingsGson.toJsonTree(data.settings, WebSettings::class.java)
            add("settings", settingsJson)

            // The timing object is written only when timing is present. Each timestamp is stored
            // as its millisecond value under the key that JsonWebTiming reads.
            data.timing?.let {
                val timingJson = JsonObject()
                timingJson.addProperty("connectStart", it.connectStart.millis)
                timingJson.addProperty("navigationStart", it.navigationStart.millis)
                timingJson.addProperty("loadEventEnd", it.loadEventEnd.millis)
                timingJson.addProperty("domLoading", it.domLoading.millis)
                timingJson.addProperty("secureConnectionStart", it.secureConnectionStart.millis)
                timingJson.addProperty("fetchStart", it.fetchStart.millis)
                timingJson.addProperty("domContentLoadedEventStart", it.domContentLoadedEventStart.millis)
                timingJson.addProperty("responseStart", it.responseStart.millis)
                timingJson.addProperty("responseEnd", it.responseEnd.millis)
                timingJson.addProperty("domInteractive", it.domInteractive.millis)
                timingJson.addProperty("domainLookupEnd", it.domainLookupEnd.millis)
                timingJson.addProperty("redirectStart", it.redirectStart.millis)
                timingJson.addProperty("requestStart", it.requestStart.millis)
                timingJson.addProperty("unloadEventEnd", it.unloadEventEnd.millis)
                timingJson.addProperty("unloadEventStart", it.unloadEventStart.millis)
                timingJson.addProperty("domComplete", it.domComplete.millis)
                timingJson.addProperty("domainLookupStart", it.domainLookupStart.millis)
                timingJson.addProperty("loadEventStart", it.loadEventStart.millis)
                timingJson.addProperty("domContentLoadedEventEnd", it.domContentLoadedEventEnd.millis)
                timingJson.addProperty("redirectEnd", it.redirectEnd.millis)
                timingJson.addProperty("connectEnd", it.connectEnd.millis)

                add("timing", timingJson)
            }

            // Written only when present, with each phase kept as its long value.
            data.timingDelta?.let {
                val deltaJson = JsonObject()
                deltaJson.addProperty("redirect", it.redirect)
                deltaJson.addProperty("appCache", it.appCache)
                deltaJson.addProperty("dns", it.dns)
                deltaJson.addProperty("tcp", it.tcp)
                deltaJson.addProperty("request", it.request)
                deltaJson.addProperty("response", it.response)
                deltaJson.addProperty("unload", it.unload)
                deltaJson.addProperty("processing", it.processing)
                deltaJson.addProperty("domContentLoaded", it.domContentLoaded)
                deltaJson.addProperty("load", it.load)

                add("timingDelta", deltaJson)
            }

            // An empty summary writes no throughput key, and deserialize turns that back into
            // ResourceSummary.Empty.
            if (!data.throughput.isEmpty) {
                val jsonThroughput = JsonObject().apply {
                    val list: List<ResourceEntry> = data.throughput.resourceList
                    // An empty list is left out entirely, and deserialize turns the absent key
                    // back into an empty list.
                    if (list.isNotEmpty()) {
                        add("resourceList", gson.toJsonTree(list, resourceListType))
                    }
                    addProperty("resourcesCount", data.throughput.resourcesCount)
                    addProperty("encodedBodySizeTotal", data.throughput.encodedBodySizeTotal)
                    addProperty("transferSizeTotal", data.throughput.transferSizeTotal)
                    add("maxThroughput", JsonObject().apply {
                        val mt = data.throughput.maxThroughput
                        addProperty("fromInclusive", mt.fromInclusive)
                        addProperty("toExclusive", mt.toExclusive)
                        addProperty("transferSizeBytesSum", mt.transferSizeBytesSum)
                        addProperty("duration", mt.duration)
                        // Only throughputBps is rounded, to two decimals. For example, 1234.5678
                        // is stored as 1234.57, so a round trip may not return the exact original
                        // value.
                        addProperty("throughputBps", mt.throughputBps.roundToDecimals(2))
                    })
                }

                add("throughput", jsonThroughput)
            }

            data.error?.let {
                val errorJson = JsonObject()
                errorJson.addProperty("code", it.code.value)
                // A null description leaves the key out, and deserialize reads the missing key
                // back as null.
                it.description?.let { desc ->
                    errorJson.addProperty("description", desc)
                }

                add("error", errorJson)
            }
        }
    }

    /** Rounds to the given number of decimals; returns -1.0 if formatting fails. */
    private fun Double.roundToDecimals(decimals: Int): Double {
        return try {
            // Formats with Locale.US so the decimal separator is a dot, then parses the text back.
            // For example, 3.14159 with decimals 2 becomes "3.14" and then 3.14.
            String.format(Locale.US, "%.${decimals}f", this).replace(",", ".").toDouble()
        }
        catch (e: Exception) {
            -1.0
        }
    }

    companion object {
        /**
         * Built on first use by GsonFactory with WebSettings as its configured class, and shared
         * by both directions for the settings field.
         */
        private val settingsGson: Gson by lazy {
            GsonFactory.create(listOf(WebSettings::class.java))
        }
        /**
         * Registering a type hierarchy adapter makes the entry serializer apply to every
         * ResourceEntry implementation, including the JsonResourceEntry instances that
         * deserialization produced.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(ResourceEntry::class.java, EntryResourceSerializer())
            .create()
        /**
         * Keeps the full generic List<ResourceEntry> type, which a plain class literal would lose
         * to erasure, so gson knows each element's declared type.
         */
        private val resourceListType = object : TypeToken<List<ResourceEntry>>() {}.type
    }

}
