/*
 * Converts a pair of process importance levels, for the app and for the SDK, to and from a Gson
 * JSON object. Each level is written as its integer value. Reading builds a read-only view that
 * maps each integer back through ProcessImportance.fromValue when the view is created.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ProcessImportance
import com.zalrobex.weplansdk.ProcessStatusInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class ProcessStatusInfoSerializer: ItemSerializer<ProcessStatusInfo> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ProcessStatusInfo? {
        // A null element yields null; otherwise the element is treated as a JSON object.
        val jsonPowerInfo = json as JsonObject? ?: return null
        return JsonProcessStatusInfo(jsonPowerInfo)
    }

    override fun serialize(src: ProcessStatusInfo?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        val item = src ?: return null
        return JsonObject().apply {
            // Importance is stored as its integer value, which the reading side decodes again with
            // fromValue.
            addProperty("appImportance", item.appImportance.value)
            addProperty("sdkImportance", item.sdkImportance.value)
        }
    }

    companion object {
        /**
         * Both fields are resolved once, in the constructor; an absent key yields UNKNOWN for that
         * field alone.
         */
        private class JsonProcessStatusInfo(json: JsonObject): ProcessStatusInfo {
            override val appImportance: ProcessImportance = json["appImportance"]?.asInt?.let {
                ProcessImportance.fromValue(it)
            } ?: ProcessImportance.UNKNOWN

            override val sdkImportance: ProcessImportance = json["sdkImportance"]?.asInt?.let {
                ProcessImportance.fromValue(it)
            } ?: ProcessImportance.UNKNOWN
        }
    }
}
