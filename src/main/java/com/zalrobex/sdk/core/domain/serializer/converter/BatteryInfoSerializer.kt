/*
 * Converts BatteryInfo to and from a JSON object with the keys status, temperatureRaw, health,
 * pluggedStatus and percentage. serialize writes status, health and plugged status as integer
 * codes. deserialize wraps the object in JsonBatteryInfo, which turns those codes back into their
 * types through each type's get lookup. Both directions use the same five keys, so the output of
 * serialize can be read back by deserialize.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BatteryHealth
import com.zalrobex.weplansdk.BatteryInfo
import com.zalrobex.weplansdk.BatteryStatus
import com.zalrobex.weplansdk.PluggedStatus
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class BatteryInfoSerializer : ItemSerializer<BatteryInfo> {

    /**
     * All five values are read when the object is built, so a missing key or a value of the wrong
     * JSON type fails inside deserialize itself rather than at a later getter call.
     */
    private class JsonBatteryInfo(json: JsonObject): BatteryInfo {
        private val status = BatteryStatus.BatteryStatusFactory.get(json["status"].asInt)
        private val temperatureRaw = json["temperatureRaw"].asInt
        private val percentage = json["percentage"].asFloat
        private val health = BatteryHealth.get(json["health"].asInt)
        private val pluggedStatus = PluggedStatus.get(json["pluggedStatus"].asInt)

        override fun getStatus(): BatteryStatus = status
        override fun getPercentage(): Float = percentage
        override fun getHealth(): BatteryHealth = health
        override fun getTemperatureRaw(): Int = temperatureRaw
        override fun getPluggedStatus(): PluggedStatus = pluggedStatus
    }

    override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): BatteryInfo {
        // The cast throws for a null element or for any element that is not a JSON object.
        return JsonBatteryInfo(element as JsonObject)
    }

    override fun serialize(src: BatteryInfo, type: Type?, context: JsonSerializationContext?): JsonElement =
        JsonObject().also { obj ->
            obj.addProperty("status", src.getStatus().getValue())
            obj.addProperty("temperatureRaw", src.getTemperatureRaw())
            obj.addProperty("health", src.getHealth().getValue())
            obj.addProperty("pluggedStatus", src.getPluggedStatus().getValue())
            obj.addProperty("percentage", src.getPercentage())
        }

    companion object
}
