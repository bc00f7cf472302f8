/*
 * Converts phone-call eventual info to and from Gson JSON by wrapping the shared
 * EventualDatableKpiSerializer. Serializing writes the base KPI object first and then adds the
 * volte, voWifi and neighbouring-cell properties, each only when its constructor flag is set.
 * Deserializing builds the base info through the same KPI serializer and wraps it in a delegating
 * object that reads those three keys back from the JSON. One lazily built Gson in the companion
 * object converts neighbour-cell lists in both directions, for every instance.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.PhoneCallEventualDatableInfo
import com.zalrobex.weplansdk.SyncableInfo
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class PhoneCallEventualDatableInfoSerializer(
    private val includeVolte: Boolean = true,
    private val includeVoWifi: Boolean = true,
    private val includeNeighbours: Boolean = true,
): ItemSerializer<PhoneCallEventualDatableInfo> {

    companion object {
        private val kpiSerializer = EventualDatableKpiSerializer()

        /**
         * Built on first access and then shared by every instance and by the nested class below.
         */
        private val gsonLazy = lazy { GsonFactory.getGson(listOf(NeighbourCell::class.java)) }

        private val gson: Gson get() = gsonLazy.value
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): PhoneCallEventualDatableInfo? {
        return json?.let {
            // When the KPI serializer returns null, the whole result is null, so no call-specific
            // fields are read.
            kpiSerializer.deserialize(it, typeOfT, context)?.let { eventualDatableInfo ->
                DeserializedEventualDatableInfo(
                    json = it as JsonObject,
                    eventualDatableInfo = eventualDatableInfo
                )
            }
        }
    }

    override fun serialize(
        src: PhoneCallEventualDatableInfo?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return src?.let {
            (kpiSerializer.serialize(it, typeOfSrc, context) as JsonObject).also { jsonObject ->
                if (includeVolte) {
                    // A disabled flag omits the key entirely instead of writing false, and
                    // deserialization then reads it back as false.
                    jsonObject.addProperty("volte", it.volteAvailable)
                }
                if (includeVoWifi) {
                    jsonObject.addProperty("voWifi", it.voWifiAvailable)
                }
                if (includeNeighbours) {
                    jsonObject.add("neighbouringCells", gson.toJsonTree(it.neighbouringCells, NeighbourCell.listType.type))
                }
            }
        }
    }

    // Delegates to the deserialized KPI info and adds the call specific fields read from the json
    private class DeserializedEventualDatableInfo(
        json: JsonObject,
        private val eventualDatableInfo: SyncableInfo
    ): PhoneCallEventualDatableInfo, SyncableInfo by eventualDatableInfo {

        /**
         * Missing keys default to false, so JSON written with a flag off comes back as false.
         */
        override val volteAvailable: Boolean = json.get("volte")?.asBoolean ?: false
        override val voWifiAvailable: Boolean = json.get("voWifi")?.asBoolean ?: false
        /**
         * An absent array gives an empty list, never null.
         */
        override val neighbouringCells: List<NeighbourCell> =
            (json.get("neighbouringCells")?.asJsonArray?.let {
                gson.fromJson<List<NeighbourCell>>(it, NeighbourCell.listType.type)
            } ?: emptyList())
    }
}
