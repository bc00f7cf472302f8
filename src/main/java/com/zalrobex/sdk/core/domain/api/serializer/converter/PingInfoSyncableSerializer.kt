/*
 * Converts a ping measurement into a JSON object. A shared eventual-datable KPI serializer,
 * adjusted by the measurement's serialization policy and method, writes the base fields. This
 * serializer then appends the ping-specific fields through a lazily built Gson. The companion
 * serializer is one mutable instance used by every call, so its mobility key and cell and location
 * flags stay as the last AsBatch or AsArrayEvents call set them. Null input or a null base result
 * yields null.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellDataFactory
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.KpiSerializationMethod
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.PingIcmpInfo
import com.zalrobex.weplansdk.PingInfoSyncable
import com.zalrobex.weplansdk.PingParams
import com.zalrobex.weplansdk.WifiData
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class PingInfoSyncableSerializer: JsonSerializer<PingInfoSyncable> {

    override fun serialize(
        src: PingInfoSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        if (src == null) return null

        val serializer = kpiSerializer.withPolicy(src.serializationPolicy)

        // applySerializationMethod mutates the companion instance before serialize runs on the
        // policy-adjusted serializer. A null base result ends the call with null, and a non-object
        // result throws ClassCastException.
        val jsonObject = applySerializationMethod(
            kpiSerializer = serializer,
            kpiSerializationMethod = src.serializationPolicy.method
        ).serialize(src, typeOfSrc, context) as JsonObject? ?: return null

        val hostTestId = src.hostTestId
        // An empty hostTestId leaves the key out rather than writing an empty string.
        if (hostTestId.isNotEmpty()) {
            jsonObject.addProperty("hostTestId", hostTestId)
        }
        // Fields added from here replace any same-named field the base serializer wrote, because a
        // JsonObject keeps one value per key.
        jsonObject.addProperty("origin", src.origin.value)
        src.opinionScore?.also {
            jsonObject.add("opinionScore", gson.toJsonTree(it, OpinionScore::class.java))
        }
        jsonObject.addProperty("ipVersion", src.ipVersion.value)
        src.destination?.also { jsonObject.addProperty("destination", it) }
        src.pingParams?.also {
            jsonObject.add("pingParams", gson.toJsonTree(it, PingParams::class.java))
        }

        jsonObject.add("pingInfo", gson.toJsonTree(src.pingInfo, PingIcmpInfo::class.java))

        // Only AsArrayEvents adds cell data, network type and coverage type here. That method sets
        // includeCell and includeLocation to false on the shared serializer, while AsBatch sets
        // them to true and adds none of these fields.
        when (src.serializationPolicy.method) {
            KpiSerializationMethod.AsArrayEvents -> {
                src.cellEnvironment?.primaryCell?.also {
                    // The primary cell is combined with the measurement's location. With no cell
                    // environment or no primary cell, cellData is skipped, but networkType and
                    // coverageType are still written.
                    val cellData = CellDataFactory.create(it, src.location)
                    jsonObject.add("cellData", gson.toJsonTree(cellData, CellData::class.java))
                }

                jsonObject.addProperty("networkType", src.network.value)
                jsonObject.addProperty("coverageType", src.network.type.value)
            }
            else -> {}
        }

        return jsonObject
    }

    // Configures the shared serializer for the given method and hands back the given one
    private fun applySerializationMethod(
        kpiSerializer: EventualDatableKpiSerializer,
        kpiSerializationMethod: KpiSerializationMethod
    ): EventualDatableKpiSerializer {
        // Any method other than these two leaves the companion serializer's settings as the
        // previous call or its construction left them.
        when (kpiSerializationMethod) {
            KpiSerializationMethod.AsBatch -> {
                PingInfoSyncableSerializer.kpiSerializer.also {
                    it.setMobilityKey("mobility")
                    it.setIncludeCell(true)
                    it.setIncludeLocation(true)
                }
            }
            KpiSerializationMethod.AsArrayEvents -> {
                PingInfoSyncableSerializer.kpiSerializer.also {
                    it.setMobilityKey("mobilityStatus")
                    it.setIncludeCell(false)
                    it.setIncludeLocation(false)
                }
            }
            else -> {}
        }
        return kpiSerializer
    }

    companion object {

        /**
         * Starts with the same settings that AsArrayEvents later applies, so before any AsBatch
         * call the two states match.
         */
        private val kpiSerializer = EventualDatableKpiSerializer(
            mobilityKey = "mobilityStatus",
            includeCell = false,
            includeLocation = false
        )

        /**
         * Built on first use by the lazy delegate and then reused by every serialize call.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    PingIcmpInfo::class.java,
                    PingParams::class.java,
                    CellData::class.java,
                    WifiData::class.java,
                    OpinionScore::class.java
                )
            )
        }

    }

}
