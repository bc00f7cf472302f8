/*
 * Converts a secondary LTE cell identity to and from a JSON object with integer pci and earfcn
 * keys. serialize builds a fresh object from the two getters. deserialize keeps a reference to the
 * given object and parses each key on its first getter call, so the object is read then, not when
 * deserialize runs.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SecondaryLteCellIdentity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SecondaryLteCellIdentitySerializer: ItemSerializer<SecondaryLteCellIdentity?> {

    companion object

    private class JsonLteCellIdentity(json: JsonObject): SecondaryLteCellIdentity {
        private val pci: Int by lazy { json.get("pci")?.asInt ?: Int.MAX_VALUE }
        private val earfcn: Int by lazy { json.get("earfcn")?.asInt ?: Int.MAX_VALUE }

        override fun getLtePci(): Int = pci
        override fun getLteEarfcn(): Int = earfcn
    }

    override fun serialize(src: SecondaryLteCellIdentity?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("pci", src.getLtePci())
                addProperty("earfcn", src.getLteEarfcn())
            }
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SecondaryLteCellIdentity? {
        // A non-object element, such as a JSON array, fails this cast with ClassCastException.
        return json?.let { JsonLteCellIdentity(it as JsonObject) }
    }
}
