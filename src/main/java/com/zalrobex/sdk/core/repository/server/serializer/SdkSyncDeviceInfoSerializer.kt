/*
 * Builds the "deviceInfo" JSON section of a sync event from DeviceInfo2. Its twelve properties are
 * copied one to one into a flat object whose keys match the property names.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.DeviceInfo2
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SdkSyncDeviceInfoSerializer : JsonSerializer<DeviceInfo2> {

    override fun serialize(src: DeviceInfo2?,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?
    ): JsonElement {
        val jo = JsonObject()
        // A null source yields an empty object instead of null.
        src?.let {
            jo.addProperty("osVersion", it.osVersion)
            // isRooted is written as a JSON boolean, while most other fields here are strings or
            // numbers taken as they are.
            jo.addProperty("isRooted", it.isRooted)
            jo.addProperty("deviceBrand", it.deviceBrand)
            jo.addProperty("deviceManufacturer", it.deviceManufacturer)
            jo.addProperty("deviceOsVersion", it.deviceOsVersion)
            jo.addProperty("deviceScreenSize", it.deviceScreenSize)
            jo.addProperty("deviceModel", it.deviceModel)
            jo.addProperty("deviceTac", it.deviceTac)
            jo.addProperty("deviceLanguageIso", it.deviceLanguageIso)
            jo.addProperty("buildVersionIncremental", it.buildVersionIncremental)
            jo.addProperty("buildId", it.buildId)
            jo.addProperty("buildDisplay", it.buildDisplay)
        }

        return jo
    }
}
