/*
 * Converts a secondary GSM cell identity to and from a JSON object with integer bsic and arfcn
 * keys. serialize copies both getter values into a new object. deserialize wraps the incoming
 * object in a private view whose fields are parsed on first access. Null maps to null in both
 * directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SecondaryGsmCellIdentity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SecondaryGsmCellIdentitySerializer: ItemSerializer<SecondaryGsmCellIdentity?> {

    companion object

    private class JsonGsmCellIdentity(json: JsonObject): SecondaryGsmCellIdentity {
        /**
         * A missing key yields Int.MAX_VALUE. Because parsing is lazy, a non-numeric value throws
         * only when the getter is first called, not during deserialize.
         */
        private val bsic: Int by lazy { json.get("bsic")?.asInt ?: Int.MAX_VALUE }
        private val arfcn: Int by lazy { json.get("arfcn")?.asInt ?: Int.MAX_VALUE }

        override fun getGsmBsic(): Int = bsic
        override fun getGsmArfcn(): Int = arfcn
    }

    override fun serialize(src: SecondaryGsmCellIdentity?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("bsic", src.getGsmBsic())
                addProperty("arfcn", src.getGsmArfcn())
            }
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SecondaryGsmCellIdentity? {
        return json?.let { JsonGsmCellIdentity(it as JsonObject) }
    }
}
