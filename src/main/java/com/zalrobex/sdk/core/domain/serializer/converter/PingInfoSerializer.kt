/*
 * Converts PingInfo to and from JSON. Scalar fields are written directly, while the stats parts
 * and each ping result go through one shared Gson built for those four classes. Serialization
 * leaves out stats, the ping array, the exit code and the error message when they are absent.
 * Deserialization parses everything in the JsonPingInfo constructor and fills in missing parts
 * with null, an empty list or PingExitCode.Unknown. Stats come back only when all three parts are
 * present.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.PingExitCode
import com.zalrobex.weplansdk.PingInfo
import com.zalrobex.weplansdk.PingInfo.PingResult
import com.zalrobex.weplansdk.PingInfo.PingStats
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class PingInfoSerializer : ItemSerializer<PingInfo> {

    companion object {

        /**
         * Created on first use, then shared by every serialize call and every JsonPingInfo
         * instance.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    PingStats.PacketStats::class.java,
                    PingStats.LatencyStats::class.java,
                    PingStats.JitterStats::class.java,
                    PingResult::class.java
                )
            )
        }
    }

    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): PingInfo {
        // There is no null result here: a null or non-object element makes this cast throw.
        val json = element as JsonObject
        return JsonPingInfo(json)
    }

    override fun serialize(
        pingInfo: PingInfo?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if(pingInfo == null) return null

        return JsonObject().apply {
            addProperty("url", pingInfo.url)
            addProperty("ip", pingInfo.ip)
            addProperty("interval", pingInfo.interval)
            addProperty("count", pingInfo.count)

            // Stats
            pingInfo.stats?.let { stats ->
                add("packet", gson.toJsonTree(stats.packet, PingStats.PacketStats::class.java))
                add("latency", gson.toJsonTree(stats.latency, PingStats.LatencyStats::class.java))
                add("jitter", gson.toJsonTree(stats.jitter, PingStats.JitterStats::class.java))
            }

            // Pings
            if(pingInfo.pings.isNotEmpty()) {

                // The response is only written inside this branch, so an empty pings list drops
                // both the ping array and the response.
                val jArray = JsonArray()
                pingInfo.pings.forEach {
                    jArray.add(gson.toJsonTree(it, PingResult::class.java))
                }

                add("ping", jArray)
                pingInfo.response?.let {
                    add("response", gson.toJsonTree(it, PingResult::class.java))
                }
            }


            // Exit value
            pingInfo.exitValue.code?.let {
                addProperty("exitValue", it)
            }

            // Error
            pingInfo.errorMessage?.let {
                // The message only round-trips if this key string matches the one read in
                // JsonPingInfo.
                addProperty("errorMesage", it)
            }
        }
    }

    private class JsonPingInfo(json: JsonObject) : PingInfo {

        /**
         * These four keys are required: get returns null for a missing key, so the conversion call
         * fails and construction throws.
         */
        override val url: String = json.get("url").asString
        override val ip: String = json.get("ip").asString
        override val interval: Long = json.get("interval").asLong
        override val count: Int = json.get("count").asInt

        // Stats
        private val packet: PingStats.PacketStats? = json.get("packet")?.let {
            gson.fromJson(it, PingStats.PacketStats::class.java)
        }

        private val latency: PingStats.LatencyStats? = json.get("latency")?.let {
            gson.fromJson(it, PingStats.LatencyStats::class.java)
        }

        private val jitter: PingStats.JitterStats? = json.get("jitter")?.let {
            gson.fromJson(it, PingStats.JitterStats::class.java)
        }

        /**
         * This matches serialize, which omits exitValue when the code is null; any present value
         * goes through PingExitCode.fromInt.
         */
        override val exitValue: PingExitCode = json.get("exitValue")?.let {
            PingExitCode.fromInt(it.asInt)
        } ?: PingExitCode.Unknown

        override val errorMessage: String? = json.get("errorMesage")?.asString

        /**
         * A missing ping key becomes an empty list, mirroring serialize, which omits the array
         * when pings is empty.
         */
        private val pingArray: JsonArray = if (json.has("ping")) {
            json.get("ping").asJsonArray
        } else {
            JsonArray()
        }

        override val pings: List<PingResult> = pingArray.map {
            gson.fromJson(it, PingResult::class.java)
        }

        // Stats are only available when packet, latency and jitter are all present
        private val pingStats: PingStats? by lazy {
            if (packet != null && latency != null && jitter != null) {
                JsonPingStats(packet, latency, jitter)
            } else {
                null
            }
        }

        /**
         * The getter defers to the lazy value, so the stats object is built on first access and
         * reused afterwards.
         */
        override val stats: PingStats?
            get() = pingStats
    }

    private class JsonPingStats(
        override val packet: PingStats.PacketStats,
        override val latency: PingStats.LatencyStats,
        override val jitter: PingStats.JitterStats
    ) : PingStats

}
