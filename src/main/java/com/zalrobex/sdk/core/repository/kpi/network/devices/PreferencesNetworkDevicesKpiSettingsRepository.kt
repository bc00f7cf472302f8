/*
 * Keeps one NetworkDevicesSettings value in preferences as a JSON string under one key, and holds
 * it in memory after a stored value is parsed or a new value is set. Reads go through the settings
 * getter, which uses the cache or else calls readSettings. Writes turn the value into a JSON
 * object with delay and timeout and store it before the cache is updated.
 */
package com.zalrobex.sdk.core.repository.kpi.network.devices

import com.zalrobex.weplansdk.NetworkDevicesKpiSettingsRepository
import com.zalrobex.weplansdk.NetworkDevicesSettings
import com.zalrobex.weplansdk.PreferencesManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class PreferencesNetworkDevicesKpiSettingsRepository(
    private val preferencesManager: PreferencesManager
) : NetworkDevicesKpiSettingsRepository {

    /**
     * Stays null until a stored value is parsed or a value is set. The default returned for an
     * empty preference is not kept here, so until something is saved, every read goes back to
     * preferences.
     */
    private var cache: NetworkDevicesSettings? = null

    private object GsonHolder {
        /**
         * The adapter is registered for the whole type hierarchy, so every implementation,
         * including the default object, goes through NetworkDevicesSettingsSerializer.
         */
        val gson: Gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeHierarchyAdapter(
                NetworkDevicesSettings::class.java,
                NetworkDevicesSettingsSerializer()
            )
            .create()
    }

    private class NetworkDevicesSettingsSerializer :
        JsonDeserializer<NetworkDevicesSettings>,
        JsonSerializer<NetworkDevicesSettings> {
        override fun deserialize(
            element: JsonElement?,
            type: Type?,
            context: JsonDeserializationContext?
        ): NetworkDevicesSettings? {
            // Wraps the JSON object without reading it; its values are pulled out later, when they
            // are first accessed.
            return element?.let { JsonNetworkDevicesSettings(it as JsonObject) }
        }

        override fun serialize(
            src: NetworkDevicesSettings?,
            type: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("delay", it.delay)
                    addProperty("timeout", it.timeout)
                }
            }
        }

        /**
         * Each value is read from the wrapped JSON on first access and then kept, so a missing or
         * malformed field shows up at that access and not during fromJson.
         */
        private class JsonNetworkDevicesSettings(json: JsonObject) : NetworkDevicesSettings {
            override val delay: Long by lazy {
                json["delay"].asLong
            }

            override val timeout: Int by lazy {
                json["timeout"].asInt
            }
        }
    }

    private fun readSettings(): NetworkDevicesSettings {
        // An empty string, which is also what comes back when nothing was ever saved, selects the
        // default.
        val settingsStored = preferencesManager.getString(KEY_NETWORK_DEVICES_SETTINGS, "")
        return if (settingsStored.isEmpty()) {
            NetworkDevicesSettings.DefaultNetworkDevicesSettings
        } else {
            val request = GsonHolder.gson.fromJson(
                settingsStored,
                NetworkDevicesSettings::class.java
            )
            cache = request
            return request
        }
    }

    override var settings: NetworkDevicesSettings
        get() = cache ?: readSettings()
        set(value) {
            // The preference is written before the cache is set; a value with delay 1000 and
            // timeout 5 is stored as {"delay":1000,"timeout":5}.
            val newSettings = GsonHolder.gson.toJson(value, NetworkDevicesSettings::class.java)
            preferencesManager.putString(KEY_NETWORK_DEVICES_SETTINGS, newSettings)
            cache = value
        }

    companion object {
        private const val KEY_NETWORK_DEVICES_SETTINGS: String = "NetworkDevicesSettings"
    }
}
