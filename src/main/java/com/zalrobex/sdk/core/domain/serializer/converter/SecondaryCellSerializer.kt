/*
 * Converts secondary cells to and from JSON tagged by a numeric type code. Only the NR, LTE, WCDMA
 * and GSM types are handled: their identity and signal classes are registered with one shared
 * Gson. A cell of any other type is written as its type code alone and reads back as null. When
 * reading, identity is required and signal strength is optional.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellSdk
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.SecondaryCell
import com.zalrobex.weplansdk.SecondaryIdentity
import com.zalrobex.weplansdk.SecondarySignal
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class SecondaryCellSerializer : ItemSerializer<SecondaryCell<SecondaryIdentity, SecondarySignal>> {

    companion object {

        /**
         * Support is tested by whether a type's identity class is in this list, so adding a
         * technology means listing both of its classes here.
         */
        private val cellClasses: List<Class<*>> = listOf(
            CellSdk.NR.sdkClasses().identity,
            CellSdk.NR.sdkClasses().signal,
            CellSdk.LTE.sdkClasses().identity,
            CellSdk.LTE.sdkClasses().signal,
            CellSdk.WCDMA.sdkClasses().identity,
            CellSdk.WCDMA.sdkClasses().signal,
            CellSdk.GSM.sdkClasses().identity,
            CellSdk.GSM.sdkClasses().signal,
        )

        private val gson: Gson by lazy {
            GsonFactory.create(cellClasses)
        }
    }

    /**
     * A type counts as supported only if its identity class is in cellClasses; the signal class is
     * not checked.
     */
    private fun CellSdk.isSupported(): Boolean {
        return cellClasses.contains(sdkClasses().identity)
    }

    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): SecondaryCell<SecondaryIdentity, SecondarySignal>? {
            if (element == null) {
                return null
            }
            element as JsonObject

            // The type key is required, so a missing one throws here. The chosen CellSdk decides
            // which classes both parses below use.
            val cellSdk = CellSdk.fromInt(element.get("type").asInt)
            if(cellSdk.isSupported().not()) return null

            // An absent identity makes the whole cell null, because SecondaryCell.create needs a
            // non-null identity.
            val identity = element.get("identity")?.asJsonObject?.let {
                gson.fromJson(it, cellSdk.sdkClasses().identity) as SecondaryIdentity
            } ?: return null

            val signal = element.get("signalStrength")
                ?.asJsonObject
                ?.let {
                    gson.fromJson(it, cellSdk.sdkClasses().signal) as SecondarySignal
                }

            // The signal may be null here, and is passed on as it is.
            return SecondaryCell.create(identity, signal)
    }

    override fun serialize(
        cell: SecondaryCell<SecondaryIdentity, SecondarySignal>?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if (cell == null) {
            return null
        }

        return JsonObject().apply {
            addProperty("type",cell.sdk.code)

            // Unsupported types get only the type code, which deserialize then turns back into
            // null.
            if(cell.sdk.isSupported()) {
                // The concrete class comes from the identity itself rather than from the declared
                // type, so Gson uses that class when writing the identity.
                add("identity", gson.toJsonTree(cell.identity, cell.identity.serializationClass))
                cell.signal?.let {
                    add("signalStrength", gson.toJsonTree(it, it.serializationClass))
                }
            }
        }
    }
}
