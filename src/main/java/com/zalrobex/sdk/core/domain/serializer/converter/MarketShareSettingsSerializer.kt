/*
 * Converts a market share configuration to and from Gson JSON. Serializing writes install types
 * and app states as integer arrays next to maxDays and sendAppName. Deserializing wraps the JSON
 * object in a private read-only implementation that parses every field once, when it is
 * constructed. Null input gives null in both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.AppState
import com.zalrobex.weplansdk.InstallInfo
import com.zalrobex.weplansdk.MarketShareConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class MarketShareSettingsSerializer : ItemSerializer<MarketShareConfig> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): MarketShareConfig? {
        val jsonObj = json ?: return null

        // The cast requires a JSON object; any other element, such as an array or primitive,
        // throws ClassCastException.
        return MarketShareSettings(
            jsonObj as JsonObject
        )
    }

    override fun serialize(
        src: MarketShareConfig?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if (src == null) return null

        // Install types and app states are stored as their integer values
        return JsonObject().apply {
            // Storing getValue() integers is what lets the parse helpers below rebuild each entry
            // through the matching Companion.get lookup.
            add("installTypes", gson.toJsonTree(src.installTypes().map { it.getValue() }, type))
            add("appStates", gson.toJsonTree(src.appStates().map { it.getValue() }, type))
            addProperty("maxDays", src.maxDays())
            addProperty("sendAppName", src.sendAppName())
        }
    }

    companion object {
        /**
         * Both are lazy so the Gson instance and reflected List<Int> type are built on the first
         * serialize and then shared by every serializer instance.
         */
        private val gsonLazy = lazy { GsonBuilder().create() }
        private val typeLazy = lazy { object : TypeToken<List<Int>>() {}.type }

        private val gson: Gson by gsonLazy
        private val type: Type by typeLazy
    }

    private class MarketShareSettings(json: JsonObject): MarketShareConfig {

        /**
         * A missing key makes the indexer return null and the asInt or asBoolean call then throws,
         * so all four keys must be present.
         */
        private val maxDays: Int = json["maxDays"].asInt
        private val installTypes: List<InstallInfo.InstallType> = json.parseInstallTypes()
        private val appStates: List<AppState> = json.parseAppStates()
        private val sendAppName: Boolean = json["sendAppName"].asBoolean

        private fun JsonObject.parseAppStates(): List<AppState> {
            // Each array element must be numeric, since asInt is called on it before the enum
            // lookup.
            return this["appStates"].asJsonArray
                .map { it.asInt }
                .map { AppState.Companion.get(it) }
        }

        private fun JsonObject.parseInstallTypes(): List<InstallInfo.InstallType> {
            return this["installTypes"].asJsonArray
                .map { it.asInt }
                .map { InstallInfo.InstallType.Companion.get(it) }
        }

        override fun appStates(): List<AppState> {
            return appStates
        }

        override fun sendAppName(): Boolean {
            return sendAppName
        }

        override fun maxDays(): Int {
            return maxDays
        }

        override fun installTypes(): List<InstallInfo.InstallType> {
            return installTypes
        }
    }
}
