/*
 * Converts TraceRouteKpiSettings to and from a Gson JsonObject. The key names, type token and Gson
 * instance live in the companion, so serialize and the private deserialized implementation share
 * one set. The host list goes through Gson as a JSON array of strings, and the scalar settings are
 * written with addProperty. On read, each property falls back on its own to
 * TraceRouteKpiSettings.DefaultKpiSettings when its key is absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteKpiSettings
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class TraceRouteKpiSettingsSerializer: ItemSerializer<TraceRouteKpiSettings> {

    companion object {
        private val destinationListKey = "destinationList"
        private val autoTestKey = "autoTest"
        private val banTimeMinutesKey = "banTimeMinutes"
        private val saveResultKey = "saveResult"

        /**
         * The anonymous TypeToken subclass keeps the String element type that a plain List class
         * would erase, so fromJson returns a List<String>.
         */
        private val listType = object : TypeToken<List<String>>() {}.type

        /**
         * A plain Gson instance with no custom adapters, used only to convert the host list.
         */
        private val gson: Gson = GsonBuilder().create()
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TraceRouteKpiSettings? = json?.let {
        // A null element gives null, and a non-object element fails on the cast.
        JsonTraceRouteKpiSettings(it as JsonObject)
    }

    override fun serialize(
        src: TraceRouteKpiSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = src?.let {
        JsonObject().apply {
            add(destinationListKey, gson.toJsonTree(it.hosts, listType))
            addProperty(autoTestKey, it.isEnabled)
            // pingCount is stored under banTimeMinutesKey and isRandomized under saveResultKey,
            // and the reader uses the same keys, so values round-trip only while both sides change
            // together.
            addProperty(banTimeMinutesKey, it.pingCount)
            addProperty(saveResultKey, it.isRandomized)
        }
    }

    private class JsonTraceRouteKpiSettings(json: JsonObject):
        TraceRouteKpiSettings {
        override val hosts: List<String> =
            json[destinationListKey]?.asJsonArray?.let {
                gson.fromJson<List<String>>(it, listType)
            } ?: TraceRouteKpiSettings.DefaultKpiSettings.hosts

        override val isEnabled: Boolean =
            json[autoTestKey]?.asBoolean ?: TraceRouteKpiSettings.DefaultKpiSettings.isEnabled

        override val pingCount: Int =
            json[banTimeMinutesKey]?.asInt ?: TraceRouteKpiSettings.DefaultKpiSettings.pingCount

        override val isRandomized: Boolean =
            json[saveResultKey]?.asBoolean ?: TraceRouteKpiSettings.DefaultKpiSettings.isRandomized

    }
}
