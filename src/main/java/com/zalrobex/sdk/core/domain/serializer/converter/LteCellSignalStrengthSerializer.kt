/*
 * Converts LTE cell signal readings to and from Gson JSON objects. Serialization starts from the
 * object built by CellSignalStrengthSerializer for the shared cell fields and adds the LTE
 * metrics, leaving out any that equal Int.MAX_VALUE. Deserialization wraps the JsonObject in a
 * view that reads each metric on first access and turns a missing key back into Int.MAX_VALUE. For
 * example, {"rsrp": -95} gives rsrp -95 and rsrq Int.MAX_VALUE, and serializing that again writes
 * "rsrp" but no "rsrq" key.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellSource
import com.zalrobex.weplansdk.LteCellSignalStrength
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LteCellSignalStrengthSerializer: ItemSerializer<LteCellSignalStrength> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LteCellSignalStrength {
        // The cast throws ClassCastException when json is an array or primitive; the view keeps
        // the object and parses fields only later.
        return LteSignalStrength(json as JsonObject)
    }

    override fun serialize(
        src: LteCellSignalStrength,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // The cast expects the shared serializer to return a JsonObject; apply then adds the LTE
        // keys onto that same object.
        return (CellSignalStrengthSerializer().serialize(src, typeOfSrc, context) as JsonObject).apply {
            addPropertyIfValid(name = "signalStrength", value = src.signalStrength)
            addPropertyIfValid(name = "rsrp", value = src.rsrp)
            addPropertyIfValid(name = "rsrq", value = src.rsrq)
            addPropertyIfValid(name = "rssnr", value = src.rssnr)
            addPropertyIfValid(name = "cqi", value = src.cqi)
            addPropertyIfValid(name = "cqiTableIndex", value = src.cqiTableIndex)
            addPropertyIfValid(name = "timingAdvance", value = src.timingAdvance)
            addPropertyIfValid(name = "rssi", value = src.rssi)
        }
    }

    // Int.MAX_VALUE marks an unavailable value, which is left out of the json
    private fun JsonObject.addPropertyIfValid(name: String, value: Int) {
        if (value != Int.MAX_VALUE) {
            addProperty(name, value)
        }
    }

    /**
     * Only source is read at construction; every other field waits in a lazy block until first
     * read, and the result is then cached.
     */
    private class LteSignalStrength(json: JsonObject): LteCellSignalStrength {
        /**
         * A missing "source" key gives CellSource.Unknown.
         */
        override val source: CellSource = json["source"]?.let { CellSource.fromCode(it.asInt) }
            ?: CellSource.Unknown

        private val timingAdvanceLazy = lazy {
            json["timingAdvance"]?.asInt ?: Int.MAX_VALUE
        }
        private val signalStrengthLazy = lazy {
            json["signalStrength"]?.asInt ?: Int.MAX_VALUE
        }
        private val rsrpLazy = lazy {
            json["rsrp"]?.asInt ?: Int.MAX_VALUE
        }
        private val rsrqLazy = lazy {
            json["rsrq"]?.asInt ?: Int.MAX_VALUE
        }
        private val rssnrLazy = lazy {
            json["rssnr"]?.asInt ?: Int.MAX_VALUE
        }
        private val cqiLazy = lazy {
            json["cqi"]?.asInt ?: Int.MAX_VALUE
        }
        private val cqiTableIndexLazy = lazy {
            json["cqiTableIndex"]?.asInt ?: Int.MAX_VALUE
        }
        private val earfcnLazy = lazy {
            json[CellSignalStrengthSerializer.Keys.EARFCN]?.asInt ?: Int.MAX_VALUE
        }
        private val pciLazy = lazy {
            // A missing pci falls back to 99, not to the Int.MAX_VALUE marker used by the metrics.
            json[CellSignalStrengthSerializer.Keys.PCI]?.asInt ?: 99
        }
        private val extraLazy = lazy {
            json[CellSignalStrengthSerializer.Keys.EXTRA]?.asInt ?: 0
        }
        private val rssiLazy = lazy {
            json["rssi"]?.asInt ?: Int.MAX_VALUE
        }

        /**
         * rsrp is declared with rsrpLazy and overridden like the other fields.
         */
        override val rsrp: Int by rsrpLazy

        override val pci: Int by pciLazy

        override val cqi: Int by cqiLazy

        override val cqiTableIndex: Int by cqiTableIndexLazy

        override val earfcn: Int by earfcnLazy

        override val rsrq: Int by rsrqLazy

        override val rssi: Int by rssiLazy

        override val rssnr: Int by rssnrLazy


        override val signalStrength: Int by signalStrengthLazy

        override val timingAdvance: Int by timingAdvanceLazy
    }
}
