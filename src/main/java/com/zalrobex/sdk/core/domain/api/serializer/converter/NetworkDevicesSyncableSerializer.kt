/*
 * Builds the JSON for a NetworkDevicesSyncable by taking the object that DatableKpiSerializer
 * produces for the same item and adding network fields to it. Nested values are written through
 * one Gson instance, created lazily from GsonFactory with the four classes used here. Location and
 * settings are added only when present, while wifiData, ip, devices and devicesCount are always
 * written.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.ConnectedDevice
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.NetworkDevicesSettings
import com.zalrobex.weplansdk.NetworkDevicesSyncable
import com.zalrobex.weplansdk.NetworkLocation
import com.zalrobex.weplansdk.WifiData
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class NetworkDevicesSyncableSerializer:  JsonSerializer<NetworkDevicesSyncable> {
    companion object {
        private val gsonLazy: Lazy<Gson> = lazy {
            GsonFactory.create(
                listOf(
                    NetworkLocation::class.java,
                    WifiData::class.java,
                    ConnectedDevice::class.java,
                    NetworkDevicesSettings::class.java
                )
            )
        }

        private object GsonHolder {
            fun gson() = gsonLazy.value
        }

        /**
         * Carries the full List<ConnectedDevice> type, so Gson serializes the elements as
         * ConnectedDevice rather than relying on the runtime list class alone.
         */
        private class DevicesListTypeToken : TypeToken<List<ConnectedDevice>>()

        private val datableKpiSerializer = DatableKpiSerializer()
    }

    /**
     * A null syncable returns null. Otherwise context must be non-null, since the !! throws before
     * any field is added, and a null type falls back to NetworkDevicesSyncable.
     */
    override fun serialize(syncable: NetworkDevicesSyncable?, type: Type?, context: JsonSerializationContext?): JsonElement? = syncable?.let { item ->

        (datableKpiSerializer.serialize(item, type ?: NetworkDevicesSyncable::class.java, context!!) as JsonObject).also { output ->
            item.getLocation()?.let { location ->
                output.add("location", GsonHolder.gson().toJsonTree(location, NetworkLocation::class.java))
            }

            output.add("wifiData", GsonHolder.gson().toJsonTree(item.getWifiData(), WifiData::class.java))
            output.addProperty("ip", item.getIp())

            output.add("devices", GsonHolder.gson().toJsonTree(item.getDevices(), DevicesListTypeToken().type))
            // Derived from the same list as "devices", so three devices give "devicesCount": 3
            // next to a three-element array.
            output.addProperty("devicesCount", item.getDevices().size)

            item.getSettings()?.also { settings ->
                output.add("settings", GsonHolder.gson().toJsonTree(settings, NetworkDevicesSettings::class.java))
            }
        }
    }
}
