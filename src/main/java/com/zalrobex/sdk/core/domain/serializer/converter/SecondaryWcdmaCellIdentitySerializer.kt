/*
 * Converts a WCDMA secondary cell identity, its scrambling code and UARFCN, to and from a Gson
 * JsonObject with the keys "psc" and "uarfcn". Deserializing returns a lazily read wrapper that
 * falls back to Int.MAX_VALUE for an absent key. Serializing writes both values unconditionally.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SecondaryWcdmaCellIdentity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SecondaryWcdmaCellIdentitySerializer : ItemSerializer<SecondaryWcdmaCellIdentity> {

    companion object CellIdentityField {
        const val PSC = "psc"
        const val UARFCN = "uarfcn"
    }

    private class JsonWcdmaCellIdentity(json: JsonObject) : SecondaryWcdmaCellIdentity {
        private val psc: Int by lazy {
            json[CellIdentityField.PSC]?.asInt ?: Int.MAX_VALUE
        }
        /**
         * Read once, on the first getUarfcn call, like psc; a missing "uarfcn" key gives
         * Int.MAX_VALUE.
         */
        private val uarfcnValue: Int by lazy {
            json[CellIdentityField.UARFCN]?.asInt ?: Int.MAX_VALUE
        }

        override fun getScramblingCode(): Int = psc

        override fun getUarfcn(): Int = uarfcnValue

    }

    override fun deserialize(from: JsonElement?, type: Type?, context: JsonDeserializationContext?): SecondaryWcdmaCellIdentity? {
        return from?.let { JsonWcdmaCellIdentity(it as JsonObject) }
    }

    override fun serialize(src: SecondaryWcdmaCellIdentity?, type: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                // Unlike the NR signal serializer, there is no filtering here: an Int.MAX_VALUE
                // scrambling code is written out as 2147483647 and read back as the same number.
                addProperty(CellIdentityField.PSC, it.getScramblingCode())
                addProperty(CellIdentityField.UARFCN, it.getUarfcn())
            }
        }
    }
}
