/*
 * Serializes a sync event as one JSON object. The object starts from the KPI-specific serializer
 * chosen by the metadata. Five context sections, sdk, sync, network, app and deviceInfo, are then
 * added to it, each produced by the matching SdkSync serializer registered in a shared Gson. The
 * same event is viewed through each interface type in turn.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.sdk.core.domain.api.serializer.CustomKpiSerializerProvider
import com.zalrobex.weplansdk.AppHostInfo
import com.zalrobex.weplansdk.DeviceInfo2
import com.zalrobex.weplansdk.KpiData
import com.zalrobex.weplansdk.KpiMetaData
import com.zalrobex.weplansdk.NetworkInfo
import com.zalrobex.weplansdk.SdkClientInfo
import com.zalrobex.weplansdk.SyncEvent
import com.zalrobex.weplansdk.SyncInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SdkSyncEventSerializer<EVENT: SyncEvent, DATA: KpiData>(
    kpiMetadata: KpiMetaData
) : JsonSerializer<EVENT> {

    /**
     * The provider picks the serializer from the KPI metadata once per instance. The cast is
     * unchecked, so a type mismatch only appears when serialize runs.
     */
    @Suppress("UNCHECKED_CAST")
    private val kpiSerializer: JsonSerializer<DATA> =
        CustomKpiSerializerProvider.provide(kpiMetadata).getSerializer() as JsonSerializer<DATA>

    companion object {
        // This instance is shared by all event serializers, and each registration maps one
        // interface type to its section serializer.
        private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(SdkClientInfo::class.java, SdkSyncClientInfoSerializer())
            .registerTypeAdapter(SyncInfo::class.java, SdkSyncSyncInfoSerializer())
            .registerTypeAdapter(NetworkInfo::class.java, SdkSyncNetworkInfoSerializer())
            .registerTypeAdapter(AppHostInfo::class.java, SdkSyncAppHostInfoSerializer())
            .registerTypeAdapter(DeviceInfo2::class.java, SdkSyncDeviceInfoSerializer())
            .create()
    }

    override fun serialize(src: EVENT,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?): JsonElement {
        // The KPI serializer must return a JsonObject, or this cast throws. Sections added below
        // replace any KPI member that has the same key.
        val jo = kpiSerializer.serialize(src.kpiData, typeOfSrc, context) as JsonObject

        // Passing the event with an explicit interface type makes Gson use the adapter registered
        // for that type, so the one object is written as five different sections.
        jo.add("sdk", gson.toJsonTree(src, SdkClientInfo::class.java))
        jo.add("sync", gson.toJsonTree(src, SyncInfo::class.java))
        jo.add("network", gson.toJsonTree(src, NetworkInfo::class.java))
        jo.add("app", gson.toJsonTree(src, AppHostInfo::class.java))
        jo.add("deviceInfo", gson.toJsonTree(src, DeviceInfo2::class.java))

        return jo
    }

}
