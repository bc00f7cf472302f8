/*
 * Converts trace-route results to and from Gson JSON trees, including their nested hops, probes
 * and probe results. Each level has its own serializer. All of them share one Gson instance in the
 * companion object, which registers every serializer as a type-hierarchy adapter, so writing or
 * reading a list at one level passes each element to the serializer one level down. Reading builds
 * private read-only implementations whose fields are filled from the JSON object at construction,
 * with interface defaults used for absent keys.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteResult
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.TraceRouteHop
import com.zalrobex.weplansdk.TraceRouteProbe
import com.zalrobex.weplansdk.TraceRouteProbeResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * The JSON keys differ from the property names: host is stored as destinationName, destination as
 * destinationIp and runs as hops, so serialize and TraceRouteResultImpl must change together.
 */
internal class TraceRouteResultSerializer: ItemSerializer<TraceRouteResult> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TraceRouteResult? {

        // A null element yields null; any other element must be a JSON object, because it is cast
        // before its fields are read.
        return json?.let { TraceRouteResultImpl(json as JsonObject) }
    }

    override fun serialize(
        src: TraceRouteResult?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("destinationName", it.host)
                addProperty("destinationIp", it.destination)
                // The captured List<TraceRouteHop> type lets Gson pick the registered hop adapter
                // for each element, so hops becomes an array of objects with hopNumber and probes.
                add("hops", gson.toJsonTree(it.runs, hopListType))
            }
        }
    }

    private class TraceRouteResultImpl(json: JsonObject): TraceRouteResult {

        override val host: String = json["destinationName"]?.asString
            ?: TraceRouteResult.EmptyResult.host
        override val destination: String = json["destinationIp"]?.asString
            ?: TraceRouteResult.EmptyResult.destination

        /**
         * A missing hops key gives the empty result's runs; a present array is read element by
         * element through TraceRouteHopSerializer.
         */
        override val runs: List<TraceRouteHop> = json["hops"]?.asJsonArray?.let {
            gson.fromJson(it, hopListType)
        } ?: TraceRouteResult.EmptyResult.runs

    }


    companion object {
        /**
         * Registering by type hierarchy means any implementation of these interfaces, including
         * the private Impl classes, is handled by the matching serializer here instead of Gson's
         * reflective adapter.
         */
        private val gson: Gson
                = GsonBuilder()
            .registerTypeHierarchyAdapter(
                TraceRouteResult::class.java,
                TraceRouteResultSerializer()
            )
            .registerTypeHierarchyAdapter(
                TraceRouteHop::class.java,
                TraceRouteHopSerializer()
            )
            .registerTypeHierarchyAdapter(
                TraceRouteProbe::class.java,
                TraceRouteProbeSerializer()
            )
            .registerTypeHierarchyAdapter(
                TraceRouteProbeResult::class.java,
                TraceRouteProbeResultSerializer()
            )
            .create()

        /**
         * TypeToken subclasses keep the generic list types that erasure would lose, so Gson knows
         * the element type of hop and probe lists.
         */
        private val hopListType = object : TypeToken<List<TraceRouteHop>>() {}.type
        private val probeListType = object : TypeToken<List<TraceRouteProbe>>() {}.type
    }

    private class TraceRouteHopSerializer: ItemSerializer<TraceRouteHop> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): TraceRouteHop? {
            return json?.let { TraceRouteHopImpl(json as JsonObject) }
        }

        override fun serialize(
            src: TraceRouteHop?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("hopNumber", it.hopNumber)
                    add("probes", gson.toJsonTree(it.probes, probeListType))
                }
            }
        }

        /**
         * Fields are read once at construction; absent hopNumber or probes keys take the values of
         * TraceRouteHop.Default.
         */
        private class TraceRouteHopImpl(json: JsonObject): TraceRouteHop {

            override val hopNumber: Int = json["hopNumber"]?.asInt
                ?: TraceRouteHop.Default.hopNumber
            override val probes: List<TraceRouteProbe> = json["probes"]?.asJsonArray?.let {
                gson.fromJson(it, probeListType)
            } ?: TraceRouteHop.Default.probes
        }
    }

    private class TraceRouteProbeSerializer: ItemSerializer<TraceRouteProbe> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): TraceRouteProbe? {
            return json?.let { TraceRouteProbeImpl(json as JsonObject) }
        }

        override fun serialize(
            src: TraceRouteProbe?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let { probe ->
                JsonObject().apply {
                    addProperty("success", probe.isSuccess)
                    // The result key is written only when the probe has a result, so a probe
                    // without one is written with just the success key.
                    probe.result?.let {
                        add("result", gson.toJsonTree(it, TraceRouteProbeResult::class.java))
                    }
                }
            }
        }

        private class TraceRouteProbeImpl(json: JsonObject): TraceRouteProbe {

            /**
             * A missing result key leaves result null, with no default substituted, unlike the
             * other deserialized fields here.
             */
            override val result: TraceRouteProbeResult? = json["result"]?.asJsonObject?.let {
                gson.fromJson(it, TraceRouteProbeResult::class.java)
            }

            /**
             * isSuccess is not read from the stored success key; it comes from the default getter
             * of TraceRouteProbe, so the written flag is not restored on reading.
             */
            override val isSuccess: Boolean
                get() = super.isSuccess
        }
    }

    private class TraceRouteProbeResultSerializer: ItemSerializer<TraceRouteProbeResult> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): TraceRouteProbeResult? {
            return json?.let { TraceRouteProbeResultImpl(json as JsonObject) }
        }

        /**
         * Absent name, ip or rtt keys take the values of TraceRouteProbeResult.Default; rtt is
         * read as a Double, so a JSON number such as 12.5 round-trips unchanged.
         */
        private class TraceRouteProbeResultImpl(json: JsonObject): TraceRouteProbeResult {
            override val name: String
                = json["name"]?.asString ?: TraceRouteProbeResult.Default.name
            override val ip: String
                = json["ip"]?.asString ?: TraceRouteProbeResult.Default.ip
            override val rtt: Double
                = json["rtt"]?.asDouble ?: TraceRouteProbeResult.Default.rtt
        }

        override fun serialize(
            src: TraceRouteProbeResult?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("name", it.name)
                        addProperty("ip", it.ip)
                    addProperty("rtt", it.rtt)
                }
            }
        }
    }
}
