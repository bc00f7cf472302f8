/*
 * Converts GSM cell identities to and from Gson JSON trees, using Int.MAX_VALUE as the marker for
 * an unknown integer field. Serialization always writes source, mcc and mnc. It writes cid and lac
 * only when cid is below Int.MAX_VALUE, adds arfcn and bsic only when the OS version check also
 * passes, and drops empty operator names. Deserialization wraps the object so that an absent
 * integer key reads back as Int.MAX_VALUE, an absent source as CellSource.Unknown and an absent
 * name as null.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.weplansdk.CellSource
import com.zalrobex.weplansdk.GsmCellIdentity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class GsmCellIdentitySerializer : ItemSerializer<GsmCellIdentity> {

    private class DeserializedGsmCellIdentity(jsonObject: JsonObject) : GsmCellIdentity {

        /**
         * For an absent key, get returns null and has() selects Int.MAX_VALUE, so fields that
         * serialize skipped come back as the same marker.
         */
        override val cid = jsonObject.get("cid").let { if (jsonObject.has("cid")) it.asInt else Int.MAX_VALUE }
        override val lac = jsonObject.get("lac").let { if (jsonObject.has("lac")) it.asInt else Int.MAX_VALUE }
        override val mcc = jsonObject.get("mcc").let { if (jsonObject.has("mcc")) it.asInt else Int.MAX_VALUE }
        override val mnc = jsonObject.get("mnc").let { if (jsonObject.has("mnc")) it.asInt else Int.MAX_VALUE }
        override val arfcn = jsonObject.get("arfcn").let { if (jsonObject.has("arfcn")) it.asInt else Int.MAX_VALUE }
        override val bsic = jsonObject.get("bsic").let { if (jsonObject.has("bsic")) it.asInt else Int.MAX_VALUE }
        /**
         * Source is stored as its numeric value and mapped back through CellSource.fromValue.
         */
        override val source = jsonObject["source"]?.let { CellSource.fromValue(it.asInt) } ?: CellSource.Unknown
        override val operatorNameShort = jsonObject.get("operatorNameShort")?.let { if (jsonObject.has("operatorNameShort")) it.asString else null }
        override val operatorNameLong = jsonObject.get("operatorNameLong")?.let { if (jsonObject.has("operatorNameLong")) it.asString else null }
    }

    override fun serialize(src: GsmCellIdentity, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val jsonObject = JsonObject()
        with(jsonObject) {
            addProperty("source", src.source.value)
            addProperty("mcc", src.mcc)
            addProperty("mnc", src.mnc)
            // Example: cid == Int.MAX_VALUE skips cid, lac, arfcn and bsic, and all four then read
            // back as Int.MAX_VALUE; lac is never checked on its own.
            if (src.cid < Int.MAX_VALUE) {
                addProperty("cid", src.cid)
                addProperty("lac", src.lac)
                // arfcn and bsic are written only when OSVersionUtils.isGreaterOrEqualThanNougat()
                // returns true; otherwise they read back as Int.MAX_VALUE even when cid is known.
                if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                    addProperty("arfcn", src.arfcn)
                    addProperty("bsic", src.bsic)
                }
            }
            src.operatorNameShort?.let {
                // Null and empty names both leave the key out, so an empty name reads back as
                // null.
                if (it.isNotEmpty()) {
                    addProperty("operatorNameShort", it)
                }
            }
            src.operatorNameLong?.let {
                if (it.isNotEmpty()) {
                    addProperty("operatorNameLong", it)
                }
            }
        }
        return jsonObject
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GsmCellIdentity {
        // Any non-object element fails this cast with ClassCastException.
        return DeserializedGsmCellIdentity(json as JsonObject)
    }
}
