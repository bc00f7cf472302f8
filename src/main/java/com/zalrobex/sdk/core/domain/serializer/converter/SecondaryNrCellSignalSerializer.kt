/*
 * Converts an NR secondary cell's signal readings (ssRsrp, ssRsrq, ssSinr) between the
 * SecondaryNrCellSignal interface and a Gson JsonObject. Deserializing wraps the object in a lazy
 * view that returns Int.MAX_VALUE for an absent key. Serializing writes only the values that are
 * not Int.MAX_VALUE, so that value and a missing key map to each other in both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SecondaryNrCellSignal
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SecondaryNrCellSignalSerializer : ItemSerializer<SecondaryNrCellSignal> {

    companion object CellSignalField {
        const val RSRP = "ssRsrp"
        const val RSRQ = "ssRsrq"
        const val SINR = "ssSinr"
    }

    /**
     * Holds the parsed JsonObject through its lazy initializers, so each key is read at most once,
     * on the first call to its getter.
     */
    private class JsonNrCellSignal(json: JsonObject) : SecondaryNrCellSignal {
        private val rsrp: Int by lazy {
            json[CellSignalField.RSRP]?.asInt ?: Int.MAX_VALUE
        }
        private val rsrq: Int by lazy {
            json[CellSignalField.RSRQ]?.asInt ?: Int.MAX_VALUE
        }
        private val sinr: Int by lazy {
            json[CellSignalField.SINR]?.asInt ?: Int.MAX_VALUE
        }

        override fun getSsSinr(): Int = sinr

        override fun getSsRsrp(): Int = rsrp

        override fun getSsRsrq(): Int = rsrq

    }

    override fun deserialize(from: JsonElement?, type: Type?, context: JsonDeserializationContext?): SecondaryNrCellSignal? {
        // A null element gives null; any other element is cast to JsonObject before it is wrapped.
        return from?.let { JsonNrCellSignal(it as JsonObject) }
    }

    override fun serialize(src: SecondaryNrCellSignal?, type: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addIfValid(CellSignalField.RSRP, it.getSsRsrp())
                addIfValid(CellSignalField.RSRQ, it.getSsRsrq())
                addIfValid(CellSignalField.SINR, it.getSsSinr())
            }
        }
    }

    /**
     * We don't persist invalid values
     */
    private fun JsonObject.addIfValid(name: String, value: Int) {
        // Example: an rsrp of -95 adds "ssRsrp": -95, while Int.MAX_VALUE leaves the key out, and
        // the reader turns the missing key back into Int.MAX_VALUE.
        if(value == Int.MAX_VALUE) return else addProperty(name, value)
    }
}
