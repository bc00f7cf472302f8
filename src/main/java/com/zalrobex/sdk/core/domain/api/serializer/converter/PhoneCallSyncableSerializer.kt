/*
 * Serializes a finished phone-call syncable into one Gson JSON object. Each call derives a KPI
 * serializer from the record's policy through withPolicy and configureKpiSerializer, and that
 * serializer writes the base object. The include flags are set on the companion's kpiSerializer,
 * which all calls share, so they persist after a call returns. Method-specific fields follow:
 * AsBatch nests the start snapshot through a Gson that routes it to
 * PhoneCallEventualDatableInfoSerializer, and AsArrayEvents flattens start and end state into
 * properties suffixed Start and End. Fields common to every method come last, and both Gson
 * instances are built lazily once.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellDataFactory
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.JsonPropertyUtils
import com.zalrobex.weplansdk.KpiSerializationMethod
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.NetworkTypeCalculator
import com.zalrobex.weplansdk.PhoneCallEventualDatableInfo
import com.zalrobex.weplansdk.PhoneCallSyncable
import com.zalrobex.weplansdk.WifiData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class PhoneCallSyncableSerializer : JsonSerializer<PhoneCallSyncable> {

    /**
     * Companion state is shared by every instance, so the serializers and Gson objects are created
     * once per process.
     */
    companion object GsonProvider {
        private val kpiSerializer = EventualDatableKpiSerializer()

        /**
         * This Gson registers a type hierarchy adapter, so any PhoneCallEventualDatableInfo
         * subtype goes through PhoneCallEventualDatableInfoSerializer with all three of its
         * include flags at their default of true.
         */
        private val dimensionsGsonLazy = lazy {
            GsonBuilder().registerTypeHierarchyAdapter(
                PhoneCallEventualDatableInfo::class.java,
                PhoneCallEventualDatableInfoSerializer()
            ).create()
        }

        private val syncableGsonLazy = lazy {
            GsonFactory.getGson(
                listOf(
                    CellData::class.java,
                    DeviceSnapshot::class.java,
                    WifiData::class.java,
                    NeighbourCell::class.java
                )
            )
        }

        private val dimensionsSerializer: Gson get() = dimensionsGsonLazy.value
        private val syncableGson: Gson get() = syncableGsonLazy.value
    }

    // The include flags are set on the shared kpiSerializer; the given serializer is returned
    private fun configureKpiSerializer(base: EventualDatableKpiSerializer,
                                       kpiSerializationMethod: KpiSerializationMethod) =
        when (kpiSerializationMethod) {
            // Batch output turns every KPI section on, because the nested dimensionsStart object
            // does not repeat cell, location or Wi-Fi at the top level.
            KpiSerializationMethod.AsBatch -> base.also {
                kpiSerializer.apply {
                    setIncludeCell(true)
                    setIncludeServiceState(true)
                    setIncludeLocation(true)
                    setIncludeWifiData(true)
                    setIncludeDataConnectivity(true)
                    setIncludeProcessInfo(true)
                    setIncludeMobility(true)
                }
            }
            // Array-event output turns every KPI section off, because the start and end cell data,
            // Wi-Fi, mobility and service-state values are written further down as suffixed
            // properties.
            KpiSerializationMethod.AsArrayEvents -> base.also {
                kpiSerializer.apply {
                    setIncludeCell(false)
                    setIncludeServiceState(false)
                    setIncludeLocation(false)
                    setIncludeWifiData(false)
                    setIncludeDataConnectivity(false)
                    setIncludeProcessInfo(false)
                    setIncludeMobility(false)
                }
            }
            else -> base
        }

    override fun serialize(
        src: PhoneCallSyncable?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? = src?.let { srcOk ->
        val customKpiSerializer = kpiSerializer.withPolicy(srcOk.serializationPolicy).let {
            // withPolicy runs first and the method-specific flags are applied afterwards. Any
            // method other than AsBatch or AsArrayEvents leaves the shared flags as an earlier
            // call set them.
            configureKpiSerializer(it, srcOk.serializationPolicy.kpiSerializationMethod)
        }

        (customKpiSerializer.serialize(srcOk, typeOfSrc, context) as JsonObject).also { jsonObject ->

            when (srcOk.serializationPolicy.kpiSerializationMethod) {
                // The start snapshot is nested as its own object, while volte, voWifi and
                // neighbouring cells at the top level describe the end of the call.
                KpiSerializationMethod.AsBatch -> {
                    jsonObject.add("dimensionsStart",
                        dimensionsSerializer.toJsonTree(
                            srcOk.startDimensions,
                            PhoneCallEventualDatableInfo::class.java
                        )
                    )
                    jsonObject.addProperty("volte", srcOk.volteAvailable)
                    jsonObject.addProperty("voWifi", srcOk.voWifiAvailable)
                    jsonObject.addProperty("timestampStart", srcOk.callStartDate.millis)
                    // An empty list omits the key instead of writing an empty array.
                    if (srcOk.neighbouringCells.isNotEmpty()) {
                        jsonObject.add("neighbouringCells", syncableGson.toJsonTree(srcOk.neighbouringCells, NeighbourCell.listType.type))
                    }
                }
                // Start values come from startDimensions and end values from the syncable itself,
                // each under the same base name with a Start or End suffix.
                KpiSerializationMethod.AsArrayEvents -> {
                    // Start Dimensions
                    jsonObject.addProperty("timestamp", srcOk.callStartDate.millis)
                    srcOk.startDimensions.also { sDimensions ->
                        jsonObject.addProperty("networkStart", NetworkTypeCalculator.calculate(sDimensions.serviceState.dataNetwork.networkType.id, sDimensions.serviceState.coverage.id).id)
                        jsonObject.addProperty("coverageStart", sDimensions.serviceState.coverage.id)
                        jsonObject.addProperty("connectionStart", sDimensions.connection.value)
                        // cellDataStart is written only when a primary cell exists and
                        // CellDataFactory returns a non-null result for it with the start
                        // location.
                        sDimensions.cellEnvironment?.primaryCell?.let { primaryCell ->
                            val cellData = CellDataFactory.toCellData(primaryCell, sDimensions.location)
                            cellData?.let {
                                jsonObject.add("cellDataStart", syncableGson.toJsonTree(it, CellData::class.java))
                            }
                        }
                        jsonObject.addProperty("volteStart", sDimensions.volteAvailable)
                        jsonObject.addProperty("voWifiStart", sDimensions.voWifiAvailable)
                        jsonObject.addProperty("mobilityStart", sDimensions.mobility.value)
                        jsonObject.addProperty("wifiEnabledStart", sDimensions.isWifiEnabled)
                        sDimensions.wifiData?.let {
                            jsonObject.add("wifiStart", syncableGson.toJsonTree(it, WifiData::class.java))
                        }
                        if (sDimensions.neighbouringCells.isNotEmpty()) {
                            jsonObject.add("neighbouringCellsStart", syncableGson.toJsonTree(sDimensions.neighbouringCells, NeighbourCell.listType.type))
                        }
                        jsonObject.addProperty("nrStateStart", sDimensions.serviceState.nrState.value)
                        jsonObject.addProperty("nrFrequencyRangeStart", sDimensions.serviceState.nrFrequencyRange.value)
                    }

                    // End Dimensions
                    jsonObject.addProperty("timestampEnd", srcOk.date.millis)
                    srcOk.let {
                        // The syncable itself holds the end-of-call state, so the end fields read
                        // the same properties that startDimensions supplied for the start fields.
                        jsonObject.addProperty("networkEnd", NetworkTypeCalculator.calculate(it.serviceState.dataNetwork.networkType.id, it.serviceState.coverage.id).id)
                        jsonObject.addProperty("coverageEnd", it.serviceState.coverage.id)
                        jsonObject.addProperty("connectionEnd", srcOk.connection.value)
                        it.cellEnvironment?.primaryCell?.let { primaryCell ->
                            val cellData = CellDataFactory.toCellData(primaryCell, srcOk.location)
                            cellData?.let {
                                jsonObject.add("cellDataEnd", syncableGson.toJsonTree(it, CellData::class.java))
                            }
                        }
                        jsonObject.addProperty("volteEnd", it.volteAvailable)
                        jsonObject.addProperty("voWifiEnd", it.voWifiAvailable)
                        jsonObject.addProperty("mobilityEnd", it.mobility.value)
                        jsonObject.addProperty("wifiEnabledEnd", it.isWifiEnabled)
                        it.wifiData?.let { wifiData ->
                            jsonObject.add("wifiEnd", syncableGson.toJsonTree(wifiData, WifiData::class.java))
                        }
                        // As with the start list, an empty end list omits the key.
                        if (it.neighbouringCells.isNotEmpty()) {
                            jsonObject.add("neighbouringCellsEnd", syncableGson.toJsonTree(it.neighbouringCells, NeighbourCell.listType.type))
                        }
                        jsonObject.addProperty("nrStateEnd", it.serviceState.nrState.value)
                        jsonObject.addProperty("nrFrequencyRangeEnd", it.serviceState.nrFrequencyRange.value)
                    }
                }
                else -> {}
            }

            // From here on every property is written regardless of serialization method, and
            // timezone is taken from the end date.
            jsonObject.addProperty("type", srcOk.type.value)
            jsonObject.addProperty("timezone", srcOk.date.timezone)
            jsonObject.addProperty("hasCsfb", srcOk.hasCsFallback())

            // Signal averages are written per radio technology through the JsonPropertyUtils
            // helper instead of addProperty.
            JsonPropertyUtils.addIntOrNull(jsonObject, "averageDbm", srcOk.averageDbm)
            JsonPropertyUtils.addIntOrNull(jsonObject, "averageDbmCdma", srcOk.cdmaAverageDbm)
            JsonPropertyUtils.addIntOrNull(jsonObject, "averageDbmGsm", srcOk.gsmAverageDbm)
            JsonPropertyUtils.addIntOrNull(jsonObject, "averageDbmWcdma", srcOk.wcdmAverageDbm)
            JsonPropertyUtils.addIntOrNull(jsonObject, "averageDbmLte", srcOk.lteAverageDbm)
            JsonPropertyUtils.addIntOrNull(jsonObject, "averageDbmNr", srcOk.nrAverageDbm)

            // Time spent on each network generation, Wi-Fi or an unknown network is written as a
            // long through the matching JsonPropertyUtils helper.
            JsonPropertyUtils.addLongOrNull(jsonObject, "duration2G", srcOk.get2gDurationInMillis())
            JsonPropertyUtils.addLongOrNull(jsonObject, "duration3G", srcOk.get3gDurationInMillis())
            JsonPropertyUtils.addLongOrNull(jsonObject, "duration4G", srcOk.get4gDurationInMillis())
            JsonPropertyUtils.addLongOrNull(jsonObject, "duration5G", srcOk.get5gDurationInMillis())
            JsonPropertyUtils.addLongOrNull(jsonObject, "durationWifi", srcOk.wifiDurationInMillis)
            JsonPropertyUtils.addLongOrNull(jsonObject, "durationUnknown", srcOk.unknownDurationInMillis)

            // Handover count, dual-SIM status and the CSFB and off-hook times are written directly
            // with addProperty.
            jsonObject.addProperty("handoverCount", srcOk.handOverCount)
            jsonObject.addProperty("isDualSim", srcOk.isDualSim)
            jsonObject.addProperty("csfbTime", srcOk.csfbTimeInMillis)
            jsonObject.addProperty("offhookTime", srcOk.offhookTimeInMillis)
        }
    }
}
