/*
 * Converts a Wi-Fi scan snapshot into a JSON object. A shared DatableKpiSerializer writes the base
 * fields. The scan list, the optional current Wi-Fi and location, the mobility status and the
 * total count are then appended through a Gson whose type-hierarchy adapters handle each nested
 * type. Null input yields null.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.data.wifi.scan.ScanWifiData
import com.zalrobex.sdk.core.domain.serializer.converter.LocationSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.ScanWifiSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.WifiDataSerializer
import com.zalrobex.weplansdk.ScanWifiSnapshot
import com.zalrobex.weplansdk.WifiData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class ScanWifiSyncableSerializer : JsonSerializer<ScanWifiSnapshot> {

    override fun serialize(
        src: ScanWifiSnapshot?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            // The cast is non-nullable, so a null or non-object base result throws instead of
            // returning null.
            val jsonObject = kpiSerializer.serialize(
                src,
                typeOfSrc,
                context
            ) as JsonObject
            // The TypeToken keeps the List<ScanWifiData> element type, so each element is matched
            // to the ScanWifiData adapter.
            jsonObject.add("wifiScanList", gson.toJsonTree(it.scanWifiList, object : TypeToken<List<ScanWifiData>>() {}.type))
            // wifiData and location are written only when present, while mobilityStatus and
            // totalWifiCount below are always written.
            it.wifiData?.also { wifiData ->
                jsonObject.add("wifiData", gson.toJsonTree(wifiData, WifiData::class.java))
            }
            it.location?.also { location ->
                jsonObject.add("location", gson.toJsonTree(location, LocationReadable::class.java))
            }
            jsonObject.addProperty("mobilityStatus", it.mobilityStatus.value)
            jsonObject.addProperty("totalWifiCount", it.totalWifiCount)

            jsonObject
        }
    }

    companion object {

        private val kpiSerializer = DatableKpiSerializer()

        private val gson: Gson by lazy {
            // Hierarchy adapters also match subclasses and implementations of the three registered
            // types. Fields of other types are serialized only when annotated with @Expose.
            GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeHierarchyAdapter(
                    WifiData::class.java,
                    WifiDataSerializer()
                )
                .registerTypeHierarchyAdapter(
                    ScanWifiData::class.java,
                    ScanWifiSerializer()
                )
                .registerTypeHierarchyAdapter(
                    LocationReadable::class.java,
                    LocationSerializer()
                )
                .create()
        }
    }

}
