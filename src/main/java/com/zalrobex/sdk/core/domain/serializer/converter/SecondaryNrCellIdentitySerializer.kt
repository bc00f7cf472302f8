/*
 * Converts a secondary NR cell identity to and from a JSON object whose integer keys are nrArfcn
 * and pci. serialize copies both getters into a new object. deserialize returns a private view
 * that parses each key on first use and uses Int.MAX_VALUE when the key is absent. Null maps to
 * null.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SecondaryNrCellIdentity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SecondaryNrCellIdentitySerializer: ItemSerializer<SecondaryNrCellIdentity?> {

    companion object

    private class JsonNrCellIdentity(json: JsonObject): SecondaryNrCellIdentity {
        private val nrArfcn: Int by lazy { json.get("nrArfcn")?.asInt ?: Int.MAX_VALUE }
        private val pci: Int by lazy { json.get("pci")?.asInt ?: Int.MAX_VALUE }

        override fun getNrCellArfcn(): Int = nrArfcn
        override fun getNrCellPci(): Int = pci
    }

    override fun serialize(src: SecondaryNrCellIdentity?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                // These key names must match the ones read in JsonNrCellIdentity, or a round trip
                // loses the value to the Int.MAX_VALUE default.
                addProperty("nrArfcn", src.getNrCellArfcn())
                addProperty("pci", src.getNrCellPci())
            }
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SecondaryNrCellIdentity? {
        return json?.let { JsonNrCellIdentity(it as JsonObject) }
    }
}
