/*
 * Writes an AppCellTraffic as a flat JSON object of app identity, byte counts, network and
 * coverage codes, duration and granularity; deserialize ignores its input and always returns null,
 * so this converter works in one direction only.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.AppCellTraffic
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class AppCellTrafficSerializer : ItemSerializer<AppCellTraffic> {

    override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): AppCellTraffic? = null

    override fun serialize(src: AppCellTraffic, type: Type?, context: JsonSerializationContext?): JsonElement = JsonObject().also { jsonObject ->
        jsonObject.addProperty("appUid", src.getAppUid())
        jsonObject.addProperty("appName", src.getAppName())
        jsonObject.addProperty("appPackage", src.getAppPackage())
        jsonObject.addProperty("bytesIn", src.getBytesIn())
        jsonObject.addProperty("bytesOut", src.getBytesOut())
        // Both the network type and its coverage come from the one getNetwork() value, and each is
        // written as its integer code.
        jsonObject.addProperty("networkType", src.getNetwork().getValue())
        jsonObject.addProperty("coverageType", src.getNetwork().getCoverage().getValue())
        jsonObject.addProperty("duration", src.getDuration())
        jsonObject.addProperty("granularity", src.getGranularity())
    }

}
