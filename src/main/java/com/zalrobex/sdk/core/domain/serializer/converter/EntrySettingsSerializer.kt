/*
 * Converts entry settings, which are a cell list, a geofence ban time and a geofence list, to and
 * from Gson JSON trees. Each list element goes through its own nested adapter, and both are
 * registered on one private Gson instance that serialize and deserialize share. Cells become
 * objects with a single "id" key, and geofences become objects with "lat", "long" and "radius"
 * keys. On reading, each missing field falls back to the matching Defaults value of EntrySettings,
 * EntryCell or Geofence, so a partial or empty object still yields a complete instance.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.EntryCell
import com.zalrobex.weplansdk.EntrySettings
import com.zalrobex.weplansdk.Geofence
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class EntrySettingsSerializer : ItemSerializer<EntrySettings> {

    companion object {
        /**
         * These tokens keep the list element types for Gson after erasure, so each element reaches
         * its own adapter.
         */
        private val cellListType = object : TypeToken<List<EntryCell>>() {}.type
        private val geofenceListType = object : TypeToken<List<Geofence>>() {}.type

        /**
         * Hierarchy registration lets the adapters handle any EntryCell or Geofence
         * implementation, including the private Deserialized classes below.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(EntryCell::class.java, EntryCellSerializer())
            .registerTypeHierarchyAdapter(Geofence::class.java, EntryGeofenceSerializer())
            .create()
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): EntrySettings? {
        val jsonObject = json ?: return null

        return DeserializedEntrySettings(jsonObject as JsonObject)
    }

    override fun serialize(src: EntrySettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        val settings = src ?: return null

        return JsonObject().apply {
            add("cellList", gson.toJsonTree(settings.cellList, cellListType))
            addProperty("geofenceBanTime", settings.geofenceBanTime)
            add("geofenceList", gson.toJsonTree(settings.geofenceList, geofenceListType))
        }
    }

    private class DeserializedEntrySettings(json: JsonObject) : EntrySettings {
        /**
         * Only an absent key uses the default; a key whose value is not an array, JSON null
         * included, makes asJsonArray throw IllegalStateException.
         */
        override val cellList: List<EntryCell> =
            json["cellList"]?.asJsonArray?.let { gson.fromJson(it, cellListType) }
                ?: EntrySettings.Defaults.cellList
        /**
         * Each field falls back on its own, so an object holding only geofenceBanTime still gets
         * both default lists.
         */
        override val geofenceBanTime: Int =
            json["geofenceBanTime"]?.asInt
                ?: EntrySettings.Defaults.geofenceBanTime
        override val geofenceList: List<Geofence> =
            json["geofenceList"]?.asJsonArray?.let { gson.fromJson(it, geofenceListType) }
                ?: EntrySettings.Defaults.geofenceList
    }

    private class EntryCellSerializer : ItemSerializer<EntryCell> {

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): EntryCell? {
            val jsonObject = json ?: return null
            return DeserializedEntryCell(jsonObject as JsonObject)
        }

        override fun serialize(src: EntryCell?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            val cell = src ?: return null

            return JsonObject().apply {
                // Each cell is stored as an object with a single id key, which
                // DeserializedEntryCell reads back.
                addProperty("id", cell.id)
            }
        }

        private class DeserializedEntryCell(json: JsonObject) : EntryCell {
            override val id: Long = json["id"]?.asLong ?: EntryCell.Defaults.id
        }
    }

    private class EntryGeofenceSerializer : ItemSerializer<Geofence> {

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Geofence? {
            val jsonObject = json ?: return null
            return DeserializedGeofence(jsonObject as JsonObject)
        }

        override fun serialize(src: Geofence?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            val geofence = src ?: return null
            return JsonObject().apply {
                addProperty("lat", geofence.latitude)
                // These keys are "lat" and "long", not the property names, and they must match the
                // keys that DeserializedGeofence reads.
                addProperty("long", geofence.longitude)
                addProperty("radius", geofence.radius)
            }
        }

        private class DeserializedGeofence(json: JsonObject) : Geofence {
            /**
             * Coordinates and radius fall back separately; for example, {"lat": 1.5} keeps
             * latitude 1.5 and takes the default longitude and radius.
             */
            override val latitude: Double = json["lat"]?.asDouble ?: Geofence.Defaults.latitude
            override val longitude: Double = json["long"]?.asDouble ?: Geofence.Defaults.longitude
            override val radius: Int = json["radius"]?.asInt ?: Geofence.Defaults.radius
        }
    }
}
