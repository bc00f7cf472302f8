/*
 * Maps each KpiMetaData kind to a serializer entry that pairs a KPI class with its JSON converter,
 * so callers can look up how to turn that kind of KPI into JSON. Every entry is built once, when
 * the object is first accessed. getSerializer hands back those same instances on every call, so
 * each converter is shared by all callers. Kinds that arrive as Unknown get a fallback entry
 * registered for the base KpiData type, and its converter produces null.
 */
package com.zalrobex.sdk.core.domain.api.serializer

import com.zalrobex.sdk.core.domain.api.serializer.converter.CellDataSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.GlobalThroughputSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.IndoorDataSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.LocationCellSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.LocationGroupSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.PhoneCallSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.PingInfoSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.ScanWifiSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.SpeedTestInfoSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.TraceRouteSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.VideoInfoSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.WebInfoSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.YoutubeSyncableSerializer
import com.zalrobex.weplansdk.KpiData
import com.zalrobex.weplansdk.KpiMetaData
import com.zalrobex.weplansdk.KpiSerializerEntry
import com.zalrobex.weplansdk.KpiSerializerProvider
import com.zalrobex.weplansdk.LatestLocationCell
import com.zalrobex.weplansdk.PhoneCallSyncable
import com.zalrobex.weplansdk.WebSyncable
import com.zalrobex.weplansdk.WifiScanSnapshot
import com.zalrobex.weplansdk.SpeedTestInfo
import com.zalrobex.weplansdk.TraceRouteSyncable
import com.zalrobex.weplansdk.VideoSyncable
import com.zalrobex.weplansdk.YoutubeSyncable
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.GlobalThroughput
import com.zalrobex.weplansdk.IndoorData
import com.zalrobex.weplansdk.LocationGroup
import com.zalrobex.weplansdk.PingInfo
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

object CustomKpiSerializerProvider : KpiSerializerProvider {

    /**
     * Each entry binds a class to the converter for it, and the class must be the type that
     * converter accepts; here CellData goes with CellDataSyncableSerializer.
     */
    private val cellDataSerializer = KpiSerializerEntry(CellData::class.java, CellDataSyncableSerializer())

    private val globalThroughputSerializer =
        KpiSerializerEntry(GlobalThroughput::class.java, GlobalThroughputSyncableSerializer())
    private val indoorDataSerializer =
        KpiSerializerEntry(IndoorData::class.java, IndoorDataSyncableSerializer())
    private val locationGroupSerializer =
        KpiSerializerEntry(LocationGroup::class.java, LocationGroupSyncableSerializer())
    /**
     * The LocationCell kind maps to the LatestLocationCell class, whose name differs from the
     * metadata kind, so keep the two paired when either one changes.
     */
    private val locationCellSerializer =
        KpiSerializerEntry(LatestLocationCell::class.java, LocationCellSyncableSerializer())


    private val phoneCallSerializer =
        KpiSerializerEntry(PhoneCallSyncable::class.java, PhoneCallSyncableSerializer())
    private val pingInfoSerializer =
        KpiSerializerEntry(PingInfo::class.java, PingInfoSyncableSerializer())
    private val scanWifiSerializer =
        KpiSerializerEntry(WifiScanSnapshot::class.java, ScanWifiSyncableSerializer())
    private val speedTestInfoSerializer =
        KpiSerializerEntry(SpeedTestInfo::class.java, SpeedTestInfoSyncableSerializer())
    private val traceRouteSerializer =
        KpiSerializerEntry(TraceRouteSyncable::class.java, TraceRouteSyncableSerializer())
    private val videoInfoSerializer =
        KpiSerializerEntry(VideoSyncable::class.java, VideoInfoSyncableSerializer())
    private val webInfoSerializer =
        KpiSerializerEntry(WebSyncable::class.java, WebInfoSyncableSerializer())
    private val youtubeSerializer =
        KpiSerializerEntry(YoutubeSyncable::class.java, YoutubeSyncableSerializer())

    /**
     * This is the fallback for unrecognised metadata. It is registered against the general KpiData
     * type, and its serialize returns null for every input, including non-null ones.
     */
    private val jsonSerializer = KpiSerializerEntry(KpiData::class.java, object : JsonSerializer<KpiData> {
        override fun serialize(src: KpiData?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
            return null
        }
    })


    /**
     * Named kinds are compared as single instances, while Unknown is matched by type with is.
     */
    override fun getSerializer(kpiMetadata: KpiMetaData): KpiSerializerEntry {
        // The when is a returned expression with no else branch, so it must cover every
        // KpiMetaData case. A new kind added without a branch here stops compilation instead of
        // silently falling through to the fallback.
        return when (kpiMetadata) {
            KpiMetaData.Cell -> cellDataSerializer
            KpiMetaData.GlobalThroughput -> globalThroughputSerializer
            KpiMetaData.IndoorData -> indoorDataSerializer
            KpiMetaData.LocationCell -> locationCellSerializer
            KpiMetaData.LocationGroup -> locationGroupSerializer
            KpiMetaData.PhoneCall -> phoneCallSerializer
            KpiMetaData.PingInfo -> pingInfoSerializer
            KpiMetaData.ScanWifi -> scanWifiSerializer
            KpiMetaData.SpeedTest -> speedTestInfoSerializer
            KpiMetaData.TraceRoute -> traceRouteSerializer
            KpiMetaData.VideoInfo -> videoInfoSerializer
            KpiMetaData.WebInfo -> webInfoSerializer
            KpiMetaData.Youtube -> youtubeSerializer
            is KpiMetaData.Unknown -> jsonSerializer
        }
    }

}
