/*
 * Converts a secondary LTE cell signal to and from a JSON object with integer rssi, rsrp and rsrq
 * keys. Each key is read independently, so a partial object such as {"rsrp": -95} yields rsrp -95
 * while rssi and rsrq fall back to Int.MAX_VALUE. Null maps to null in both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SecondaryLteCellSignal
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SecondaryLteCellSignalSerializer: ItemSerializer<SecondaryLteCellSignal?> {

    companion object

    private class JsonLteCellSignal(json: JsonObject): SecondaryLteCellSignal {
        private val rssi: Int by lazy { json.get("rssi")?.asInt ?: Int.MAX_VALUE }
        private val rsrp: Int by lazy { json.get("rsrp")?.asInt ?: Int.MAX_VALUE }
        private val rsrq: Int by lazy { json.get("rsrq")?.asInt ?: Int.MAX_VALUE }

        override fun getLteRssi(): Int = rssi
        override fun getLteRsrp(): Int = rsrp
        override fun getLteRsrq(): Int = rsrq
    }

    /**
     * All three values are written even when one is Int.MAX_VALUE, so the output object carries
     * every key.
     */
    override fun serialize(src: SecondaryLteCellSignal?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("rssi", src.getLteRssi())
                addProperty("rsrp", src.getLteRsrp())
                addProperty("rsrq", src.getLteRsrq())
            }
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SecondaryLteCellSignal? {
        return json?.let { JsonLteCellSignal(it as JsonObject) }
    }
}
