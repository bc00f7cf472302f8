/*
 * Turns a CellData KPI into a JSON object in two stages: a shared EventualDatableKpiSerializer
 * first writes the base fields, and cell-specific properties are then added to that same object.
 * The serialization method in the KPI's policy decides the shape. AsBatch sets the base
 * serializer's include flags and adds only timestamps plus network and coverage here.
 * AsArrayEvents clears those flags and writes the cell, location, service state and Wi-Fi details
 * itself, while other methods add nothing method-specific. Counters, durations, valid ranges and
 * limited-coverage data are then appended for every method, and nested objects go through one
 * lazily built Gson from CellGsonFactory.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.RangeDefaults
import com.zalrobex.weplansdk.SerializationMethod
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import kotlin.ranges.IntRange

class CellDataSyncableSerializer : JsonSerializer<CellData> {

    /**
     * Both members live in the companion, so every CellDataSyncableSerializer instance shares one
     * base serializer, including the include flags that configureForMethod sets on it.
     */
    companion object {
        private val eventualDatableSerializer = EventualDatableKpiSerializer()
        /**
         * Built on first use by CellGsonFactory through Kotlin's lazy, which by default
         * synchronises the first initialisation so that only one Gson is created.
         */
        private val gson: Gson by lazy(CellGsonFactory)
    }

    override fun serialize(src: CellData?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        if (src == null) return null

        // Order matters: the policy and include flags must be applied before serialize runs, since
        // the base serializer builds the object after them. The result is cast to JsonObject, so
        // the cast fails with an exception if the base serializer returns any other element.
        val eventualDatable = eventualDatableSerializer
            .withPolicy(src.serializationPolicy)
            .configureForMethod(src.serializationPolicy.method)
            .serialize(src, typeOfSrc, context) as JsonObject

        when (src.serializationPolicy.method) {
            // In batch mode the include flags were set to true, so this branch adds only the
            // creation and aggregation timestamps and the headline network and coverage values.
            SerializationMethod.AsBatch -> {
                eventualDatable.addProperty("creationTimestamp", src.creationDate.millis)
                eventualDatable.addProperty("aggregationTimestamp", src.aggregationDate.millis)
                eventualDatable.addProperty("networkType", src.serviceState.network.value)
                eventualDatable.addProperty("coverageType", src.serviceState.coverage.value)
            }
            SerializationMethod.AsArrayEvents -> {
                // A missing cellSdk falls back to Cell.unknown, so the cell keys are still written
                // rather than omitted.
                val cell = src.cellSdk ?: Cell.unknown
                eventualDatable.addProperty("cellId", cell.cellId)
                eventualDatable.addProperty("type", cell.cellType.value)
                // Identity and signal strength are serialised with the cell type's primary and
                // secondary classes as the declared type. The fields written therefore follow the
                // class for that radio technology, not the static type of the property.
                eventualDatable.add("identity", gson.toJsonTree(cell.identity, cell.cellType.classes.primary))
                eventualDatable.add("signalStrength", gson.toJsonTree(cell.signalStrength, cell.cellType.classes.secondary))
                cell.timestamp.millis.apply {
                    // Non-positive cell timestamps count as absent: millis of 0 leave
                    // cellTimestamp out, while 5000 would be written.
                    if (this > 0) {
                        eventualDatable.addProperty("cellTimestamp", this)
                    }
                }
                src.location?.let { location ->
                    eventualDatable.add(
                        "userLocation",
                        gson.toJsonTree(location, LocationReadable::class.java)
                    )
                }
                // Secondary cell info is written only when present, using its own signalClass as
                // the declared type.
                cell.secondaryCell?.let { secondaryCell ->
                    eventualDatable.addProperty("secondaryType", secondaryCell.type.value)
                    eventualDatable.add(
                        "secondarySignalStrength",
                        gson.toJsonTree(secondaryCell, secondaryCell.signalClass)
                    )
                }
                // In event mode the creation time goes under firstTimestamp, unlike the
                // creationTimestamp key used in batch mode.
                eventualDatable.addProperty("firstTimestamp", src.creationDate.millis)
                eventualDatable.addProperty("aggregationTimestamp", src.aggregationDate.millis)
                src.serviceState.let { serviceState ->
                    eventualDatable.addProperty("networkType", serviceState.network.value)
                    eventualDatable.addProperty("coverageType", serviceState.coverage.value)
                    eventualDatable.addProperty("voiceNetwork", serviceState.voiceNetwork.value)
                    eventualDatable.addProperty("voiceCoverage", serviceState.voiceCoverage.value)
                    eventualDatable.addProperty("dataNetwork", serviceState.dataNetwork.value)
                    eventualDatable.addProperty("dataCoverage", serviceState.dataCoverage.value)
                    eventualDatable.addProperty("dataRoaming", serviceState.dataRoaming.code)
                    eventualDatable.addProperty("nrState", serviceState.nrState.code)
                    eventualDatable.addProperty("carrierAggregation", serviceState.carrierAggregation)
                    eventualDatable.addProperty("channel", serviceState.channel)
                    eventualDatable.addProperty("duplexMode", serviceState.duplexMode.value)
                    eventualDatable.addProperty("nrFrequencyRange", serviceState.nrFrequencyRange.value)
                }
                eventualDatable.addProperty("wifiEnabled", src.isWifiEnabled)
                // Wi-Fi details are written only when wifiData exists and the current connection
                // is Wi-Fi. If either check fails, nothing in this block is added, not even
                // wifiRssi.
                src.wifiData?.let { wifiData ->
                    src.connection
                        .takeIf { it.isWifi }
                        ?.apply {
                            eventualDatable.addProperty("wifiRssi", wifiData.rssi)
                            eventualDatable.addProperty("wifiFrequency", wifiData.frequency)
                            eventualDatable.addProperty("wifiProvider", wifiData.wifiProviderName)
                            // An empty ASN is left out instead of being sent as an empty value.
                            wifiData.wifiProviderAsn.takeIf { it.isNotEmpty() }?.let {
                                eventualDatable.addProperty("wifiProviderAsn", it)
                            }
                            wifiData.wifiPerformance?.takeIf { src.connection.isWifi }?.let { performance ->
                                val performanceJson = JsonObject().apply {
                                    addProperty("txBad", performance.txBad)
                                    addProperty("txRetries", performance.txRetries)
                                    addProperty("txSuccess", performance.txSuccess)
                                    addProperty("rxSuccess", performance.rxSuccess)
                                }
                                eventualDatable.add("wifiPerformance", performanceJson)
                            }
                            eventualDatable.addProperty("wifiStandard", wifiData.standard.value)
                            eventualDatable.addProperty("wifiSecurity", wifiData.security.value)
                            eventualDatable.addProperty("wifiProviderSupportsIpv6", wifiData.supportsIpV6())
                            eventualDatable.addProperty("wifiBssid", wifiData.wifiBssid)
                            eventualDatable.addProperty("wifiSsidHash", wifiData.ssidHash)
                            eventualDatable.addProperty("wifiOffloading", wifiData.offloading)
                            eventualDatable.addProperty("wifiChannel", wifiData.channel)
                            eventualDatable.addProperty("wifiBand", wifiData.band.value)
                            eventualDatable.addProperty("wifiLinkSpeed", wifiData.linkSpeed)
                        }
                }

            }
            else -> {}
        }
        // These counters and durations are written for every serialization method, after any
        // method-specific keys.
        eventualDatable.addProperty("duration", src.durationInMillis)
        eventualDatable.addProperty("bytesIn", src.bytesIn)
        eventualDatable.addProperty("bytesOut", src.bytesOut)
        eventualDatable.addProperty("granularity", src.granularityInMinutes)
        eventualDatable.addProperty("reconnectionCounter", src.cellReconnectionCounter)
        eventualDatable.addProperty("appForegroundDuration", src.appHostForegroundDurationInMillis)
        eventualDatable.addProperty("appLaunches", src.appHostLaunches)
        eventualDatable.addProperty("idleStateLightDuration", src.idleStateLightDurationMillis)
        eventualDatable.addProperty("idleStateDeepDuration", src.idleStateDeepDurationMillis)
        // The Wi-Fi RSSI range is added only when it is non-null, the connection is Wi-Fi and
        // neither endpoint matches the invalid default. It is sent as an object with start and
        // end.
        src.wifiRssiRange
            ?.takeIf { src.connection.isWifi }
            ?.takeIf {
                it.isValidRange()
            }?.apply {
                val wifiRange = JsonObject().apply {
                    addProperty("start", first)
                    addProperty("end", last)
                }
                eventualDatable.add("wifiRssiRange", wifiRange)
            }

        // The cell dBm range is checked only against the invalid default, regardless of connection
        // type.
        src.cellDbmRange.takeIf { it.isValidRange() }?.apply {
            val cellDbmRange = JsonObject().apply {
                addProperty("start", first)
                addProperty("end", last)
            }
            eventualDatable.add("cellDbmRange", cellDbmRange)
        }

        eventualDatable.addProperty("isLatestCoverageOnCell", src.isLatestCoverageOnCell)
        // For limited coverage, only the environment's primary cell is serialised, with Cell as
        // the declared type.
        src.limitedCellEnvironment?.apply {
            eventualDatable.add(
                "limitedCoveragePrimaryCell",
                gson.toJsonTree(primaryCell, Cell::class.java)
            )
        }
        return eventualDatable
    }

    /**
     * A range counts as valid only when its first differs from the invalid default's first and its
     * last differs from the default's last. Matching either endpoint alone rejects it, so a range
     * that shares just the default's start is skipped.
     */
    private fun IntRange.isValidRange(): Boolean {
        val invalidRange = RangeDefaults.invalidRange
        return first != invalidRange.first && last != invalidRange.last
    }

    /**
     * Maps the method to one flag used for all four base sections: true for AsBatch and false for
     * AsArrayEvents. Any other method returns early and leaves the flags as an earlier call set
     * them. The flags are applied to the companion instance, which is also the receiver at the
     * only call site.
     */
    private fun EventualDatableKpiSerializer.configureForMethod(kpiSerializationMethod: SerializationMethod): EventualDatableKpiSerializer {
        val include = when (kpiSerializationMethod) {
            SerializationMethod.AsBatch -> true
            SerializationMethod.AsArrayEvents -> false
            else -> return this
        }
        // The include flags are set on the shared serializer instance
        eventualDatableSerializer.apply {
            setIncludeCell(include)
            setIncludeLocation(include)
            setIncludeServiceState(include)
            setIncludeWifiData(include)
        }
        return this
    }


    /**
     * Implements Function0 so the object itself can be passed to lazy. It builds the Gson from the
     * location type, Cell, and the primary and secondary classes of the NR, LTE, WCDMA, GSM and
     * CDMA cell types, which are the same types used as declared types in toJsonTree above.
     */
    private object CellGsonFactory: Function0<Gson> {
        override fun invoke(): Gson {
           return GsonFactory.create(
               listOf(
                   LocationReadable::class.java,
                   CellType.NR.classes.primary, CellType.NR.classes.secondary,
                   CellType.LTE.classes.primary, CellType.LTE.classes.secondary,
                   CellType.WCDMA.classes.primary, CellType.WCDMA.classes.secondary,
                   CellType.GSM.classes.primary, CellType.GSM.classes.secondary,
                   CellType.CDMA.classes.primary, CellType.CDMA.classes.secondary,
                   Cell::class.java,
               ))
       }

    }

}
