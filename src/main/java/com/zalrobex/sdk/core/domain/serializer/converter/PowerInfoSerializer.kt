/*
 * Converts power and battery readings to and from a flat Gson JSON object. Writing stores five
 * numeric counters and the battery status as its integer value. Reading builds a read-only view
 * that fills each field at construction, using zero for a missing counter and UNKNOWN for a
 * missing status.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BatteryStatus
import com.zalrobex.weplansdk.PowerInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class PowerInfoSerializer: ItemSerializer<PowerInfo> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PowerInfo? {
        // A null element yields null; otherwise the element is treated as a JSON object.
        val jsonPowerInfo = json as JsonObject? ?: return null
        return JsonPowerInfo(jsonPowerInfo)
    }

    override fun serialize(src: PowerInfo?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        val item = src ?: return null
        return JsonObject().apply {
            addProperty("chargeCounter", item.chargeCounter)
            addProperty("currentNow", item.currentNow)
            addProperty("currentAverage", item.currentAverage)
            addProperty("capacity", item.capacity)
            addProperty("energyCounter", item.energyCounter)
            // The status is stored as its integer value, not its name, and fromValue maps it back
            // when read.
            addProperty("batteryStatus", item.batteryStatus.value)
        }
    }

    companion object {
        /**
         * Missing keys become 0, or 0L for the energy counter, so a reader cannot tell an absent
         * field from a real zero.
         */
        private class JsonPowerInfo(json: JsonObject): PowerInfo {
            override val chargeCounter = json["chargeCounter"]?.asInt ?: 0
            override val currentNow = json["currentNow"]?.asInt ?: 0
            override val currentAverage = json["currentAverage"]?.asInt ?: 0
            override val capacity = json["capacity"]?.asInt ?: 0
            override val energyCounter = json["energyCounter"]?.asLong ?: 0L
            /**
             * Only an absent key leads to UNKNOWN here; a present integer is passed to fromValue
             * as it stands.
             */
            override val batteryStatus: BatteryStatus = json["batteryStatus"]?.asInt?.let {
                BatteryStatus.fromValue(it)
            } ?: BatteryStatus.UNKNOWN
        }
    }
}
