/*
 * Converts a location profile settings object to and from a Gson JSON tree. The outer serializer
 * writes one object holding a "config" entry and five level entries ("none", "low", "balanced",
 * "high", "intense"). It hands each entry to a private Gson instance that routes the config to
 * ProfileLocationConfigSerializer and each level to ProfileLocationSerializer. Reading runs the
 * same path backwards: each nested adapter builds a read-only object whose fields are parsed once
 * in its constructor, and an absent key falls back to the matching default. Key names written by
 * each serialize method must match those read by its paired constructor, or values silently revert
 * to defaults.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.weplansdk.LocationProfile
import com.zalrobex.weplansdk.ProfileLocation
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class ProfileLocationSettingsSerializer : ItemSerializer<ProfileLocation.Settings> {

    companion object {
        /**
         * Built once and shared by all instances. Registering by type hierarchy means any
         * implementation of Config or WeplanLocationSettings is routed to these adapters whenever
         * that type is passed to toJsonTree or fromJson.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(ProfileLocation.Config::class.java, ProfileLocationConfigSerializer())
            .registerTypeHierarchyAdapter(WeplanLocationSettings::class.java, ProfileLocationSerializer())
            .create()
    }

    /**
     * A null element gives null. Any element that is not a JsonObject, JsonNull included, makes
     * the cast throw ClassCastException. All parsing happens at once in the ProfileSettings
     * constructor.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ProfileLocation.Settings? {
        return json?.let {
            ProfileSettings(it as JsonObject)
        }
    }

    /**
     * Passing the interface class to toJsonTree makes Gson pick the registered hierarchy adapters
     * instead of reflecting over the runtime class, so each nested value becomes the compact
     * object built by the private serializers below.
     */
    override fun serialize(src: ProfileLocation.Settings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                add("config", gson.toJsonTree(it.config, ProfileLocation.Config::class.java))
                add("none", gson.toJsonTree(it.getNoneSettings(), WeplanLocationSettings::class.java))
                add("low", gson.toJsonTree(it.getLowSettings(), WeplanLocationSettings::class.java))
                add("balanced", gson.toJsonTree(it.getBalancedSettings(), WeplanLocationSettings::class.java))
                add("high", gson.toJsonTree(it.getHighSettings(), WeplanLocationSettings::class.java))
                add("intense", gson.toJsonTree(it.getIntenseSettings(), WeplanLocationSettings::class.java))
            }
        }
    }

    /**
     * A read-only snapshot, because every field is resolved in the constructor and later changes
     * to the source JsonObject are not seen. A missing key yields the default. A key present with
     * a non-object value, JsonNull included, makes asJsonObject throw IllegalStateException
     * instead of falling back.
     */
    private class ProfileSettings(json: JsonObject): ProfileLocation.Settings {

        /**
         * fromJson with Config::class.java dispatches to ProfileLocationConfigSerializer, so this
         * nested object is decoded by ProfileConfig below and may itself be partial.
         */
        override val config: ProfileLocation.Config = json["config"]?.asJsonObject?.let {
            gson.fromJson(it, ProfileLocation.Config::class.java)
        } ?: ProfileLocation.Config.Default
        /**
         * Each level is decoded on its own, so a document holding only "high" keeps the other four
         * levels at their DefaultSettings values.
         */
        private val noneSettings: WeplanLocationSettings = json["none"]?.asJsonObject?.let {
            gson.fromJson(it, WeplanLocationSettings::class.java)
        } ?: ProfileLocation.DefaultSettings.getNoneSettings()
        private val lowSettings: WeplanLocationSettings = json["low"]?.asJsonObject?.let {
            gson.fromJson(it, WeplanLocationSettings::class.java)
        } ?: ProfileLocation.DefaultSettings.getLowSettings()
        private val balancedSettings: WeplanLocationSettings = json["balanced"]?.asJsonObject?.let {
            gson.fromJson(it, WeplanLocationSettings::class.java)
        } ?: ProfileLocation.DefaultSettings.getBalancedSettings()
        private val highSettings: WeplanLocationSettings = json["high"]?.asJsonObject?.let {
            gson.fromJson(it, WeplanLocationSettings::class.java)
        } ?: ProfileLocation.DefaultSettings.getHighSettings()
        private val intenseSettings: WeplanLocationSettings = json["intense"]?.asJsonObject?.let {
            gson.fromJson(it, WeplanLocationSettings::class.java)
        } ?: ProfileLocation.DefaultSettings.getIntenseSettings()

        override fun getIntenseSettings(): WeplanLocationSettings {
            return intenseSettings
        }

        override fun getLowSettings(): WeplanLocationSettings {
            return lowSettings
        }

        override fun getBalancedSettings(): WeplanLocationSettings {
            return balancedSettings
        }

        override fun getNoneSettings(): WeplanLocationSettings {
            return noneSettings
        }

        override fun getHighSettings(): WeplanLocationSettings {
            return highSettings
        }
    }

    /**
     * Adapter for one level's settings, registered on the companion Gson. It does not use the
     * context it receives.
     */
    private class ProfileLocationSerializer: ItemSerializer<WeplanLocationSettings> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WeplanLocationSettings? {
            return json?.let {
                LocationSettings(it as JsonObject)
            }
        }

        override fun serialize(src: WeplanLocationSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    // Priority is written as its numeric value and read back through
                    // LocationPriority.get, so those two must stay inverse for the priority to
                    // survive a round trip.
                    addProperty("priority", it.priority.value)
                    // The keys drop the InMillis suffix of the property names, but the values are
                    // still milliseconds. For example, intervalInMillis 5000 is written as
                    // "interval": 5000.
                    addProperty("interval", it.intervalInMillis)
                    addProperty("minInterval", it.minIntervalInMillis)
                    addProperty("maxInterval", it.maxIntervalInMillis)
                    addProperty("expirationDuration", it.expirationDurationInMillis)
                    addProperty("maxEvents", it.maxEvents)
                    // Written under sdkMaxElapsedTime, not maxElapsedTime; LocationSettings reads
                    // back the same key.
                    addProperty("sdkMaxElapsedTime", it.maxElapsedTime)
                }
            }
        }

        /**
         * Each property falls back on its own. For example, {"interval": 5000} gives
         * intervalInMillis 5000, with priority, the other intervals, expiration, maxEvents and
         * maxElapsedTime taken from WeplanLocationSettings.Default. A present value that Gson
         * cannot read as a number makes asLong or asInt throw instead of using the default.
         */
        private class LocationSettings(json: JsonObject): WeplanLocationSettings {
            override val priority: WeplanLocationSettings.LocationPriority = json["priority"]?.asInt?.let {
                WeplanLocationSettings.LocationPriority.get(it)
            } ?: WeplanLocationSettings.Default.priority
            override val intervalInMillis: Long = json["interval"]?.asLong ?: WeplanLocationSettings.Default.intervalInMillis
            override val minIntervalInMillis: Long = json["minInterval"]?.asLong ?: WeplanLocationSettings.Default.minIntervalInMillis
            override val maxIntervalInMillis: Long = json["maxInterval"]?.asLong ?: WeplanLocationSettings.Default.maxIntervalInMillis
            override val expirationDurationInMillis: Long = json["expirationDuration"]?.asLong ?: WeplanLocationSettings.Default.expirationDurationInMillis
            override val maxEvents: Int = json["maxEvents"]?.asInt ?: WeplanLocationSettings.Default.maxEvents
            override val maxElapsedTime: Long = json["sdkMaxElapsedTime"]?.asLong ?: WeplanLocationSettings.Default.maxElapsedTime
        }
    }

    /**
     * Adapter for the profile config, which holds twelve named entries, each a LocationProfile,
     * plus the Long millisToCalculateFrequency.
     */
    private class ProfileLocationConfigSerializer: ItemSerializer<ProfileLocation.Config> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ProfileLocation.Config? {
            return json?.let {
                ProfileConfig(it as JsonObject)
            }
        }

        override fun serialize(src: ProfileLocation.Config?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("millisToCalculateFrequency", it.getMillisToCalculateFrequency())
                    // Profiles travel as their getValue() string and come back through
                    // LocationProfile.get. Both sides must agree on these strings for a config to
                    // survive a round trip.
                    addProperty("appForeground", it.getAppForeground().getValue())
                    addProperty("coverageOff", it.getCoverageOff().getValue())
                    addProperty("coverageLimited", it.getCoverageLimited().getValue())
                    addProperty("coverageNull", it.getCoverageNull().getValue())
                    addProperty("onFoot", it.getOnFoot().getValue())
                    addProperty("walking", it.getWalking().getValue())
                    addProperty("running", it.getRunning().getValue())
                    addProperty("inVehicle", it.getInVehicle().getValue())
                    addProperty("onBicycle", it.getOnBicycle().getValue())
                    addProperty("still", it.getStill().getValue())
                    addProperty("tilting", it.getTilting().getValue())
                    addProperty("unknown", it.getUnknown().getValue())
                }
            }
        }

        /**
         * Follows the same snapshot pattern as ProfileSettings: each entry is read once here, and
         * an absent key takes the matching getter of ProfileLocation.Config.Default. For example,
         * {"millisToCalculateFrequency": 60000} yields 60000, with all twelve profiles taken from
         * the default.
         */
        private class ProfileConfig(json: JsonObject): ProfileLocation.Config {

            private val millisToCalculateFrequency: Long = json["millisToCalculateFrequency"]?.asLong ?: ProfileLocation.Config.Default.getMillisToCalculateFrequency()
            /**
             * A value that Gson cannot read as a string, such as a nested object, makes asString
             * throw. Only an absent key reaches the default.
             */
            private val appForeground: LocationProfile = json["appForeground"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getAppForeground()
            private val coverageOff: LocationProfile = json["coverageOff"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getCoverageOff()
            private val coverageLimited: LocationProfile = json["coverageLimited"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getCoverageLimited()
            private val coverageNull: LocationProfile = json["coverageNull"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getCoverageNull()
            private val onFoot: LocationProfile = json["onFoot"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getOnFoot()
            private val walking: LocationProfile = json["walking"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getWalking()
            private val running: LocationProfile = json["running"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getRunning()
            private val inVehicle: LocationProfile = json["inVehicle"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getInVehicle()
            private val onBicycle: LocationProfile = json["onBicycle"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getOnBicycle()
            private val still: LocationProfile = json["still"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getStill()
            private val tilting: LocationProfile = json["tilting"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getTilting()
            private val unknown: LocationProfile = json["unknown"]?.asString?.let { LocationProfile.get(it) } ?: ProfileLocation.Config.Default.getUnknown()


            /**
             * These getters just return the values fixed at construction; nothing here reads the
             * JSON again.
             */
            override fun getMillisToCalculateFrequency(): Long {
                return millisToCalculateFrequency
            }

            override fun getAppForeground(): LocationProfile {
                return appForeground
            }

            override fun getCoverageOff(): LocationProfile {
                return coverageOff
            }

            override fun getCoverageLimited(): LocationProfile {
                return coverageLimited
            }

            override fun getCoverageNull(): LocationProfile {
                return coverageNull
            }

            override fun getOnFoot(): LocationProfile {
                return onFoot
            }

            override fun getWalking(): LocationProfile {
                return walking
            }

            override fun getRunning(): LocationProfile {
                return running
            }

            override fun getInVehicle(): LocationProfile {
                return inVehicle
            }

            override fun getOnBicycle(): LocationProfile {
                return onBicycle
            }

            override fun getStill(): LocationProfile {
                return still
            }

            override fun getTilting(): LocationProfile {
                return tilting
            }

            override fun getUnknown(): LocationProfile {
                return unknown
            }

        }
    }

}
