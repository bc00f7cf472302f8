/*
 * Converts NrInfo to a flat JSON object with three boolean keys and back, and null maps to null in
 * both directions. Reading wraps the JsonObject in DeserializedNrInfo, which reads each key once
 * when it is built and falls back to NrInfo.NrInfoDefaults for a key that is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.NrInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class NrInfoSerializer : ItemSerializer<NrInfo> {

    companion object {}

    override fun serialize(src: NrInfo?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        return if(src == null) {
            null
        } else {
            JsonObject().apply {
                addProperty("nrAvailable", src.nrAvailable)
                addProperty("enDcAvailable", src.enDcAvailable)
                addProperty("dcNrRestricted", src.dcNrRestricted)
            }
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): NrInfo? {
        return if(json == null) {
            null
        } else {
            // The cast requires a JSON object: an array or primitive throws ClassCastException
            // here instead of giving null.
            DeserializedNrInfo(json as JsonObject)
        }
    }

    /**
     * Property values are read from the JsonObject at construction, so later changes to that
     * JsonObject are not seen.
     */
    private class DeserializedNrInfo(json: JsonObject): NrInfo {
        override val nrAvailable: Boolean =
            json.get("nrAvailable")?.asBoolean ?: NrInfo.NrInfoDefaults.nrAvailable
        override val enDcAvailable: Boolean =
            json.get("enDcAvailable")?.asBoolean ?: NrInfo.NrInfoDefaults.enDcAvailable
        override val dcNrRestricted: Boolean =
            json.get("dcNrRestricted")?.asBoolean ?: NrInfo.NrInfoDefaults.dcNrRestricted
    }

}
