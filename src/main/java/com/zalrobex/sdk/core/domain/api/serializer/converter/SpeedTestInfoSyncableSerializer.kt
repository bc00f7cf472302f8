/*
 * Converts a speed test result into a JSON object. A shared eventual-datable KPI serializer,
 * adjusted by the result's serialization policy, writes the base fields. This serializer then
 * appends the host test id, origin, opinion score, test point and connection config. It also adds
 * whichever ping, HTTP latency, download and upload results exist, all through one lazily built
 * Gson. Null input or a null base result yields null.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadSpeedTestStreamResult
import com.zalrobex.weplansdk.ConnectionConfig
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LatencyHttpInfo
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.PingIcmpInfo
import com.zalrobex.weplansdk.SpeedTestInfo
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SpeedTestInfoSyncableSerializer: JsonSerializer<SpeedTestInfo> {

    override fun serialize(
        src: SpeedTestInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            // Because let is inline, this return leaves serialize itself, not just the let block.
            // A non-object base result throws ClassCastException.
            val jsonObject = kpiSerializer.withPolicy(src.serializationPolicy).serialize(src, typeOfSrc, context) as JsonObject?
                ?: return null

            val hostTestId = src.hostTestId
            // An empty hostTestId omits the key.
            if (hostTestId.isNotEmpty()) {
                jsonObject.addProperty("hostTestId", hostTestId)
            }
            // These fields replace any same-named field already written by the base serializer.
            jsonObject.addProperty("origin", src.origin.value)
            src.opinionScore?.also {
                jsonObject.add("opinionScore", gson.toJsonTree(it, OpinionScore::class.java))
            }
            // testPoint and config are always written. The four speed test parts below are each
            // added only when non-null, so a run with no upload result has no upload key.
            jsonObject.add("testPoint", gson.toJsonTree(it.testPoint, TestPoint::class.java))
            jsonObject.add("config", gson.toJsonTree(it.config, ConnectionConfig::class.java))
            // Inside these also blocks, it refers to the nested result and shadows the outer
            // SpeedTestInfo.
            it.speedTest.pingIcmpInfo?.also {
                jsonObject.add("ping", gson.toJsonTree(it, PingIcmpInfo::class.java))
            }

            it.speedTest.latencyHttpInfo?.also {
                jsonObject.add("latencyHttp", gson.toJsonTree(it, LatencyHttpInfo::class.java))
            }
            it.speedTest.downloadResult?.also {
                jsonObject.add("download", gson.toJsonTree(it, DownloadSpeedTestStreamResult::class.java))
            }

            it.speedTest.uploadResult?.also {
                jsonObject.add("upload", gson.toJsonTree(it, UploadSpeedTestStreamResult::class.java))
            }

            jsonObject
        }
    }

    companion object {
        /**
         * One default-constructed instance is shared by every call. This file never changes its
         * settings and only applies each result's policy.
         */
        private val kpiSerializer = EventualDatableKpiSerializer()

        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    TestPoint::class.java,
                    ConnectionConfig::class.java,
                    LatencyHttpInfo::class.java,
                    DownloadSpeedTestStreamResult::class.java,
                    UploadSpeedTestStreamResult::class.java,
                    PingIcmpInfo::class.java,
                    OpinionScore::class.java,
                )
            )
        }
    }

}
