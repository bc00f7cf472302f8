/*
 * Converts LatencyHttpInfo by reusing SpeedTestPingResultSerializer for the ping-result part and
 * adding a "probeList" array on top. Serializing takes the JSON object built by that serializer
 * and appends the probes, which are encoded by a private Gson that knows PingProbeSerializer.
 * Deserializing first rebuilds the ping result, then wraps it in DeserializedPingHttpInfo, which
 * delegates every SpeedTestPingResult member to it and decodes only the probe list itself. The
 * base serializer, Gson and list type live in the companion and are shared by all instances.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.LatencyHttpInfo
import com.zalrobex.weplansdk.SpeedTestPingResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class PingHttpInfoSerializer: ItemSerializer<LatencyHttpInfo> {

    companion object {

        /**
         * Handles every field except probeList in both directions, so those fields follow its
         * rules.
         */
        private val pingResultSerializer = SpeedTestPingResultSerializer()
        /**
         * Registered as a hierarchy adapter so any PingProbe implementation is written by
         * PingProbeSerializer, and reading a PingProbe interface goes through it as well, since
         * Gson cannot build an interface by reflection.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                LatencyHttpInfo.PingProbe::class.java,
                PingProbeSerializer()
            )
            .create()

        /**
         * The full generic type lets Gson apply the probe adapter to each list element; a raw List
         * would lose the element type.
         */
        private val probeListType = object: TypeToken<List<LatencyHttpInfo.PingProbe>>() {}.type
    }

    override fun serialize(
        src: LatencyHttpInfo?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        if(src == null) return null

        // A null base result makes the whole result null, with no probeList written; otherwise
        // probeList is added to the same object the base serializer returned.
        return (pingResultSerializer.serialize(src, typeOfSrc, context) as JsonObject?)?.let {
            it.add(
                "probeList",
                gson.toJsonTree(src.probeList, probeListType)
            )
            return@let it
        }

    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LatencyHttpInfo? {
        if(json == null) return null
        // If the ping-result part cannot be rebuilt, the whole HTTP info is dropped, even when
        // probeList is present.
        val pingInfo = pingResultSerializer.deserialize(json, typeOfT, context) ?: return null

        // Needs a JSON object; other element kinds throw ClassCastException here.
        return DeserializedPingHttpInfo(json as JsonObject, pingInfo)
    }

    /**
     * Each key absent from a probe's JSON takes its value from PingProbeDefaults.
     */
    private class DeserializedPingProbe(json: JsonObject): LatencyHttpInfo.PingProbe {

        override val statusCode: Int =
            json.get("statusCode")?.asInt
                ?: LatencyHttpInfo.PingProbe.PingProbeDefaults.statusCode
        override val statusMessage: String =
            json.get("statusMessage")?.asString
                ?: LatencyHttpInfo.PingProbe.PingProbeDefaults.statusMessage
        override val timeToFirstByte: Long =
            json.get("timeToFirstByte")?.asLong
                ?: LatencyHttpInfo.PingProbe.PingProbeDefaults.timeToFirstByte
        override val responseEndTime: Long =
            json.get("responseEndTime")?.asLong
                ?: LatencyHttpInfo.PingProbe.PingProbeDefaults.responseEndTime
    }

    private class DeserializedPingHttpInfo(
        json: JsonObject,
        pingResult: SpeedTestPingResult,
    ): LatencyHttpInfo, SpeedTestPingResult by pingResult {

        /**
         * An absent probeList gives an empty list; a present one is decoded at construction
         * through the companion's Gson and PingProbeSerializer.
         */
        override val probeList = json.get("probeList")?.asJsonArray?.let {
            gson.fromJson<List<LatencyHttpInfo.PingProbe>>(it, probeListType)
        } ?: emptyList()
    }

    /**
     * Writes each probe as an object with four keys and reads it back through
     * DeserializedPingProbe; it is only used by the companion's Gson.
     */
    private class PingProbeSerializer: ItemSerializer<LatencyHttpInfo.PingProbe> {
        companion object

        override fun serialize(
            src: LatencyHttpInfo.PingProbe?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement? {
            return if (src == null) null
            else{
                JsonObject().apply {
                    addProperty("statusCode", src.statusCode)
                    addProperty("statusMessage", src.statusMessage)
                    addProperty("timeToFirstByte", src.timeToFirstByte)
                    addProperty("responseEndTime", src.responseEndTime)
                }
            }
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): LatencyHttpInfo.PingProbe? {
            return if(json == null) null
            else DeserializedPingProbe(json as JsonObject)
        }
    }
}
