/*
 * Converts a secondary GSM cell signal to and from a JSON object with a single integer rssi key,
 * returning null for null input in either direction.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SecondaryGsmCellSignal
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SecondaryGsmCellSignalSerializer: ItemSerializer<SecondaryGsmCellSignal?> {

    companion object

    private class JsonGsmCellSignal(json: JsonObject): SecondaryGsmCellSignal {
        /**
         * An absent rssi reads as Int.MAX_VALUE, and serialize writes that number back unchanged.
         * So {} deserializes, reserializes as {"rssi": 2147483647}, and reads back the same value.
         */
        private val rssi: Int by lazy { json.get("rssi")?.asInt ?: Int.MAX_VALUE }

        override fun getGsmRssi(): Int = rssi
    }

    override fun serialize(src: SecondaryGsmCellSignal?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("rssi", src.getGsmRssi())
            }
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SecondaryGsmCellSignal? {
        return json?.let { JsonGsmCellSignal(it as JsonObject) }
    }
}
