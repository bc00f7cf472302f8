/*
 * Converts a WCDMA secondary cell's signal strength in dBm to and from a Gson JsonObject holding a
 * single "dbm" key. Reading wraps the object and parses the key lazily on the first getSignalDbm
 * call, using Int.MAX_VALUE for a missing key. Writing always adds the key, so that value survives
 * a round trip as a plain number.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SecondaryWcdmaCellSignal
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SecondaryWcdmaCellSignalSerializer : ItemSerializer<SecondaryWcdmaCellSignal> {

    companion object CellSignalField {
        const val DBM = "dbm"
    }

    private class JsonWcdmaCellSignal(json: JsonObject) : SecondaryWcdmaCellSignal {
        private val dbm: Int by lazy {
            json[CellSignalField.DBM]?.asInt ?: Int.MAX_VALUE
        }

        override fun getSignalDbm(): Int = dbm

    }

    override fun deserialize(from: JsonElement?, type: Type?, context: JsonDeserializationContext?): SecondaryWcdmaCellSignal? {
        // Null input gives null; any other element must be a JsonObject for the cast to succeed.
        return from?.let { JsonWcdmaCellSignal(it as JsonObject) }
    }

    override fun serialize(src: SecondaryWcdmaCellSignal?, type: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty(CellSignalField.DBM, it.getSignalDbm())
            }
        }
    }
}
