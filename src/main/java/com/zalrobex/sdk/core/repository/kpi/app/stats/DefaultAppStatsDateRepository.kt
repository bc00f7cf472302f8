/*
 * Keeps the dates of the last sent app stats reports, and the remote app stats settings, in
 * preferences as JSON strings, with an in-memory copy of each. Reads check the cache first, then
 * parse the stored string through a shared, lazily built Gson with custom adapters for the two
 * interfaces, and otherwise fall back to zero dates or AppStatsKpiSettings.Default. Saves write
 * the JSON to preferences and then replace the cache, so later reads on the same instance skip
 * parsing. The cache belongs to the instance, so once it holds a value, writes made through
 * another instance are not picked up by it.
 */
package com.zalrobex.sdk.core.repository.kpi.app.stats

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AppStatsDateRepository
import com.zalrobex.weplansdk.AppStatsKpiSettings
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

class DefaultAppStatsDateRepository(private val preferences: PreferencesManager) : AppStatsDateRepository {

    companion object {
        /**
         * Built on first use and then shared by every instance of the repository.
         */
        private val gsonLazy: Lazy<Gson> = lazy { buildGson() }

        private fun buildGson(): Gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeHierarchyAdapter(AppStatsKpiSettings::class.java, AppStatsSettingsSerializer())
            .registerTypeHierarchyAdapter(SentDates::class.java, AppStatsDateSerializer())
            .create()
    }

    /**
     * Fallback when nothing is stored: every date is built from 0.
     */
    private object EmptySentDates : SentDates {
        override fun getDataDaily(): WeplanDate = WeplanDate(0)
        override fun getUsageWeekly(): WeplanDate = WeplanDate(0)
        override fun getUsageDaily(): WeplanDate = WeplanDate(0)
        override fun getUsageMonthly(): WeplanDate = WeplanDate(0)
    }

    /**
     * Both caches stay null until a stored value is read or a save happens.
     */
    private var cachedDates: SentDates? = null
    private var cachedSettings: AppStatsKpiSettings? = null

    private interface SentDates {
        fun getDataDaily(): WeplanDate
        fun getUsageWeekly(): WeplanDate
        fun getUsageDaily(): WeplanDate
        fun getUsageMonthly(): WeplanDate
    }

    /**
     * Constructor order is dataDaily, usageDaily, usageWeekly, usageMonthly, the same order
     * saveSentDates takes.
     */
    private class SentDatesData(private val dataDaily: WeplanDate,
                                private val usageDaily: WeplanDate,
                                private val usageWeekly: WeplanDate,
                                private val usageMonthly: WeplanDate) : SentDates {
        override fun getDataDaily(): WeplanDate = dataDaily
        override fun getUsageWeekly(): WeplanDate = usageWeekly
        override fun getUsageDaily(): WeplanDate = usageDaily
        override fun getUsageMonthly(): WeplanDate = usageMonthly
    }

    // Cached dates first, then the stored ones, else all dates at zero
    private fun getSentDates(): SentDates {
        // The fallback is not cached, so until dates are saved each call reads preferences again.
        return cachedDates ?: readSentDates()
            ?.also { cachedDates = it } ?: EmptySentDates
    }

    private fun readSentDates(): SentDates? {
        // An empty string, the default from getString, means nothing is stored; otherwise fromJson
        // hands the text to AppStatsDateSerializer.deserialize.
        return getString("AppStatsSentDates")
            .takeIf { it.isNotEmpty() }
            ?.run { gsonLazy.value.fromJson(this, SentDates::class.java) }
    }

    private fun readRemoteSettings(): AppStatsKpiSettings? {
        return getString("AppStatsRemoteSettings")
            .takeIf { it.isNotEmpty() }
            ?.run { gsonLazy.value.fromJson(this, AppStatsKpiSettings::class.java) }
    }

    /**
     * Same order as getSentDates: cache, then stored JSON, else Default, which is not cached.
     */
    override fun getSettings(): AppStatsKpiSettings {
        return cachedSettings ?: readRemoteSettings()
            ?.also { cachedSettings = it } ?: AppStatsKpiSettings.Default
    }

    /**
     * A missing key gives "", which both readers treat as absent.
     */
    private fun getString(key: String): String {
        return preferences.getString(key, "")
    }

    override fun saveSentDates(dataDaily: WeplanDate,
                               usageDaily: WeplanDate,
                               usageWeekly: WeplanDate,
                               usageMonthly: WeplanDate) {
        val lastSentAppStatsDate = SentDatesData(dataDaily, usageDaily, usageWeekly, usageMonthly)
        // The declared interface type makes Gson use the SentDates adapter for this SentDatesData
        // object.
        gsonLazy.value.toJson(lastSentAppStatsDate, SentDates::class.java)?.let { json ->
            preferences.putString("AppStatsSentDates", json)
        }
        // The cache is replaced after the write, so the getters return these dates without
        // parsing.
        cachedDates = lastSentAppStatsDate
    }

    override fun saveSettings(settings: AppStatsKpiSettings) {
        gsonLazy.value.toJson(settings, AppStatsKpiSettings::class.java)?.let { json ->
            preferences.putString("AppStatsRemoteSettings", json)
        }
        cachedSettings = settings
    }

    /**
     * Each getter goes through getSentDates, so the first call on an instance may read and parse
     * preferences.
     */
    override fun getDataDaily(): WeplanDate {
        return getSentDates().getDataDaily()
    }

    override fun getUsageWeekly(): WeplanDate {
        return getSentDates().getUsageWeekly()
    }

    override fun getUsageMonthly(): WeplanDate {
        return getSentDates().getUsageMonthly()
    }

    override fun getUsageDaily(): WeplanDate {
        return getSentDates().getUsageDaily()
    }

    private class AppStatsSettingsSerializer : JsonSerializer<AppStatsKpiSettings>,
        JsonDeserializer<AppStatsKpiSettings> {

        /**
         * Writes the five settings as flat properties whose names must match the keys JsonSettings
         * reads; a null source gives a null element.
         */
        override fun serialize(src: AppStatsKpiSettings?,
                               typeOfSrc: Type?,
                               context: JsonSerializationContext?): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("fineGrained", src.shouldGetFineGrainData())
                    addProperty("dataMaxDays", src.getDataMaxDays())
                    addProperty("usageMaxDays", src.getUsageMaxDays())
                    addProperty("usageMaxWeeks", src.getUsageMaxWeeks())
                    addProperty("usageMaxMonths", src.getUsageMaxMonths())
                }
            }
        }

        override fun deserialize(json: JsonElement?,
                                 typeOfT: Type?,
                                 context: JsonDeserializationContext?): AppStatsKpiSettings? {
            return json?.let {
                // Expects a JSON object, the shape serialize writes.
                JsonSettings(it as JsonObject)
            }
        }

        /**
         * Each value is read from the JSON object only when its getter is first called, and then
         * kept.
         */
        private class JsonSettings(json: JsonObject) : AppStatsKpiSettings {
            private val fineGrained by lazy { json.get("fineGrained").asBoolean }
            private val dataMaxDays by lazy { json.get("dataMaxDays").asInt }
            private val usageMaxDays by lazy { json.get("usageMaxDays").asInt }
            private val usageMaxWeeks by lazy { json.get("usageMaxWeeks").asInt }
            private val usageMaxMonths by lazy { json.get("usageMaxMonths").asInt }

            override fun shouldGetFineGrainData(): Boolean = fineGrained
            override fun getDataMaxDays(): Int = dataMaxDays
            override fun getUsageMaxDays(): Int = usageMaxDays
            override fun getUsageMaxWeeks(): Int = usageMaxWeeks
            override fun getUsageMaxMonths(): Int = usageMaxMonths

        }
    }

    private class AppStatsDateSerializer : JsonSerializer<SentDates>, JsonDeserializer<SentDates> {
        override fun serialize(src: SentDates?, typeOfSrc: Type?,
                               context: JsonSerializationContext?): JsonElement? {
            // Each date is stored as its millis, so a WeplanDate(0) is written as 0 and read back
            // as WeplanDate(0).
            return src?.let {
                JsonObject().apply {
                    addProperty("dataDaily", src.getDataDaily().millis)
                    addProperty("usageDaily", src.getUsageDaily().millis)
                    addProperty("usageWeekly", src.getUsageWeekly().millis)
                    addProperty("usageMonthly", src.getUsageMonthly().millis)
                }
            }
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?,
                                 context: JsonDeserializationContext?): SentDates? {
            return json?.let {
                JsonSentDates(it as JsonObject)
            }
        }

        /**
         * Rebuilds each WeplanDate from the stored millis on first access, using the same keys
         * serialize writes.
         */
        private class JsonSentDates(json: JsonObject) : SentDates {
            private val usageDaily by lazy { WeplanDate(
                json.get("usageDaily").asLong) }
            private val dataDaily by lazy { WeplanDate(
                json.get("dataDaily").asLong) }
            private val usageWeekly by lazy { WeplanDate(
                json.get("usageWeekly").asLong) }
            private val usageMonthly by lazy { WeplanDate(
                json.get("usageMonthly").asLong) }

            override fun getDataDaily(): WeplanDate = dataDaily
            override fun getUsageWeekly(): WeplanDate = usageWeekly
            override fun getUsageDaily(): WeplanDate = usageDaily
            override fun getUsageMonthly(): WeplanDate = usageMonthly
        }

    }
}
