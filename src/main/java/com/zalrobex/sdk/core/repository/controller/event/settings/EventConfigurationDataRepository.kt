/*
 * Holds the current TriggerSettings in memory, saves them as JSON in PreferencesManager under
 * "TriggerSettings", and pushes every new value to subscribed callbacks. Construction starts a
 * background read that fills the cache. setTriggerSettings caches the value, writes it through
 * doAsync and then calls every registered callback on the caller's thread. subscribe reads the
 * current settings in the background and then, through uiThread, adds the callback and invokes it
 * once with that snapshot. When nothing is stored, both triggers default to true.
 */
package com.zalrobex.sdk.core.repository.controller.event.settings

import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.weplansdk.PreferencesManager
import com.zalrobex.weplansdk.TriggerSettings
import com.zalrobex.weplansdk.TriggerSettingsRepository
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

/**
 *
 * Repository which can be subscribed to listen to new [TriggerSettings]
 */
internal class EventConfigurationDataRepository(private val preferences: PreferencesManager): TriggerSettingsRepository {

    private val gsonLazy = lazy(GsonProvider)
    private val gson by gsonLazy
    /**
     * Only CallbackRegistration adds to this list. Nothing shown removes entries, so each
     * subscribed callback keeps receiving every later setTriggerSettings value.
     */
    private val callbacks = mutableListOf<(TriggerSettings) -> Unit>()

    init {
        // Calling getTriggerSettings here loads any stored JSON into the cache ahead of the first
        // real request.
        doAsync {
            getTriggerSettings()
        }
    }

    override fun setTriggerSettings(triggerSettings: TriggerSettings) {
        // The cache changes before both the write and the notifications, so a callback that calls
        // getTriggerSettings already gets the new value.
        this.triggerSettings = triggerSettings

        /*
         * Persist even if it is the same
         */
        doAsync {
            preferences.putString(TRIGGER_SETTINGS_KEY, gson.toJson(triggerSettings, TriggerSettings::class.java))
        }

        /*
         * Notify the callbacks, even if it is the same
         */
        callbacks.forEach { it(triggerSettings) }
    }

    override fun subscribe(callback: (TriggerSettings) -> Unit) {
        // The read of the current settings may touch preferences, so it runs in the background.
        // The callback is added only afterwards, inside the registration.
        doAsync {
            uiThread(CallbackRegistration(
                this@EventConfigurationDataRepository,
                callback,
                getTriggerSettings()
            ))
        }
    }

    private class CallbackRegistration(
        private val repository: EventConfigurationDataRepository,
        private val callback: (TriggerSettings) -> Unit,
        private val triggerSettings: TriggerSettings): (EventConfigurationDataRepository) -> Unit {
        /**
         * The repo argument is ignored, and the list comes from the repository captured at
         * construction. Adding the callback and then calling it with the snapshot means its first
         * call is the value read during subscribe.
         */
        override fun invoke(repo: EventConfigurationDataRepository) {
            repository.callbacks.add(callback)
            callback.invoke(triggerSettings)
        }

    }

    private fun loadTriggerSettings(): TriggerSettings? {
        val json = preferences.getString(TRIGGER_SETTINGS_KEY, "")
        return if (json.isNotEmpty()) gson.fromJson(json, TriggerSettings::class.java) else null
    }

    private var triggerSettings: TriggerSettings? = null

    /**
     * Synchronized so the init read and other callers cannot both load and assign the cache at the
     * same time.
     */
    @Synchronized
    fun getTriggerSettings(): TriggerSettings {
        // With nothing stored, DefaultTriggerSettings is returned without being cached, so later
        // calls read preferences again.
        return triggerSettings ?: loadTriggerSettings()?.apply {
            triggerSettings = this
        } ?: DefaultTriggerSettings
    }

    private object GsonProvider: () -> Gson {
        override fun invoke(): Gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeHierarchyAdapter(TriggerSettings::class.java, TriggerSettingsSerializer())
            .create()
    }

    private class TriggerSettingsSerializer:
        JsonSerializer<TriggerSettings>,
        JsonDeserializer<TriggerSettings> {

        override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): TriggerSettings {
            // The element is cast to JsonObject directly, and TriggerSettingsImpl then reads both
            // properties from it.
            return TriggerSettingsImpl(element as JsonObject)
        }

        override fun serialize(triggerSettings: TriggerSettings?, type: Type?, context: JsonSerializationContext?): JsonElement {
            return JsonObject().apply {
                // A null argument produces an empty JSON object.
                if (triggerSettings != null) {
                    addProperty("scanWifi", triggerSettings.isScanWifiTriggerAvailable())
                    addProperty("badAccuracy", triggerSettings.isBadAccuracyTriggerAvailable())
                }
            }
        }

        private class TriggerSettingsImpl(jsonObject: JsonObject): TriggerSettings {

            /**
             * Both keys must be present. Unlike the data-info reader there is no fallback, so a
             * missing key makes reading fail instead of using a default.
             */
            private val scanWifi = jsonObject["scanWifi"].asBoolean
            private val badAccuracy = jsonObject["badAccuracy"].asBoolean

            override fun isBadAccuracyTriggerAvailable(): Boolean = badAccuracy
            override fun isScanWifiTriggerAvailable(): Boolean = scanWifi

        }
    }

    private object DefaultTriggerSettings: TriggerSettings {

        /**
         * Used only when neither the cache nor preferences hold a value.
         */
        override fun isBadAccuracyTriggerAvailable(): Boolean = true
        override fun isScanWifiTriggerAvailable(): Boolean = true
    }

    companion object {
        private const val TRIGGER_SETTINGS_KEY = "TriggerSettings"
    }

}
