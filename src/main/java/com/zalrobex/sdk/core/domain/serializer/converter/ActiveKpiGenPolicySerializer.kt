/*
 * Converts an ActiveKpiGenPolicy to and from a Gson JSON tree, so the policy can be stored or sent
 * as a flat JSON object. Serialization copies every getter into a property, turning the
 * screen-state, connection and coverage enum lists into arrays of their int values.
 * Deserialization does not copy the data out; it wraps the JsonObject in a private read-only view.
 * That view reads most keys once when it is built and falls back to ActiveKpiGenPolicy.Default for
 * absent ones, while enabled and georeferenceFilter are read on first access. Both directions
 * share one Gson instance and one list type held in the companion object.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ActiveKpiGenPolicy
import com.zalrobex.weplansdk.Connection
import com.zalrobex.weplansdk.Coverage
import com.zalrobex.weplansdk.ScreenState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class ActiveKpiGenPolicySerializer : ItemSerializer<ActiveKpiGenPolicy> {

    /**
     * Returns null for null input; otherwise the element must be a JsonObject, since the cast
     * throws for arrays or primitives. A value that fails to parse in one of the eagerly read
     * fields throws here, while the view is being built, rather than on a later getter call.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ActiveKpiGenPolicy? =
        json?.let {
            JsonActiveKpiGenPolicy(json as JsonObject)
        }

    override fun serialize(src: ActiveKpiGenPolicy?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        // A null policy maps to a null element rather than to an empty object.
        if (src == null) return null
        val jsonObject = JsonObject()

        jsonObject.addProperty(ACTIVE_KPI_POLICY_ENABLED, src.getEnabled())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_GEOREFERENCE, src.getGeoReferenceFilter())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_AUTO_TEST, src.getAutoTest())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_APPLY_ENTRY, src.getApplyEntry())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_BANTIME_MOBILE, src.getBanTimeMobile())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_BANTIME_WIFI, src.getBanTimeWifi())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_BANTIME_DEFAULT, src.getBanTimeDefault())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_BANTIME_ENTRY_MOBILE, src.getBanTimeEntryMobile())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_BANTIME_ENTRY_WIFI, src.getBanTimeEntryWifi())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_BATTERY_MIN, src.getBatteryMin())
        // Enum lists are stored as lists of their int values
        jsonObject.add(ACTIVE_KPI_POLICY_SCREEN_STATE, gson.toJsonTree(src.getScreenStateList().map { it.getValue() }, listIntType))
        jsonObject.add(ACTIVE_KPI_POLICY_CONNECTION_TYPE, gson.toJsonTree(src.getConnectionList().map { it.getValue() }, listIntType))
        // For example, a coverage list whose entries report getValue() of 2 and 5 is written as
        // [2,5]. Deserialization maps each int back through Coverage.get, so the order of entries
        // is kept.
        jsonObject.add(ACTIVE_KPI_POLICY_COVERAGE_LIST, gson.toJsonTree(src.getCoverageList().map { it.getValue() }, listIntType))
        jsonObject.addProperty(ACTIVE_KPI_POLICY_BYTES_LIMIT_DAILY_MOBILE, src.getDailyMobileBytesLimit())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_BYTES_LIMIT_MONTHLY_MOBILE, src.getMonthlyMobileBytesLimit())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_BYTES_LIMIT_DAILY_WIFI, src.getDailyWifiBytesLimit())
        jsonObject.addProperty(ACTIVE_KPI_POLICY_BYTES_LIMIT_MONTHLY_WIFI, src.getMonthlyWifiBytesLimit())
        // Day-of-week and hour-of-day lists already hold ints and are written unchanged, e.g.
        // [1,2,3]; their range is not checked here.
        jsonObject.add(ACTIVE_KPI_POLICY_BYTES_DAY_OF_WEEK_LIST, gson.toJsonTree(src.getDayOfWeekList(), listIntType))
        jsonObject.add(ACTIVE_KPI_POLICY_BYTES_HOUR_OF_DAY_LIST, gson.toJsonTree(src.getHourOfDayList(), listIntType))

        return jsonObject
    }

    /**
     * Read-only ActiveKpiGenPolicy backed by the parsed JSON. Every field except the two lazy
     * flags is evaluated in the constructor, so those getters only return stored values.
     */
    private class JsonActiveKpiGenPolicy(json: JsonObject) : ActiveKpiGenPolicy {

        /**
         * Evaluated on the first getEnabled call. Unlike every other key it has no fallback, so
         * the input must contain enabled.
         */
        private val enabledLazy = lazy { json.get(ACTIVE_KPI_POLICY_ENABLED).asBoolean }
        /**
         * Also lazy, but here an absent key means false rather than a Default value.
         */
        private val georeferenceFilterLazy = lazy { json.get(ACTIVE_KPI_POLICY_GEOREFERENCE)?.asBoolean ?: false }
        /**
         * Each eager field follows one pattern. get returns null for an absent key, the safe call
         * skips the conversion, and the elvis supplies the matching ActiveKpiGenPolicy.Default
         * getter. A JSON holding only enabled therefore still yields a complete policy.
         */
        private val autoTest = json.get(ACTIVE_KPI_POLICY_AUTO_TEST)?.asBoolean ?: ActiveKpiGenPolicy.Default.getAutoTest()
        private val applyEntry = json.get(ACTIVE_KPI_POLICY_APPLY_ENTRY)?.asBoolean ?: ActiveKpiGenPolicy.Default.getApplyEntry()
        private val banTimeMobile = json.get(ACTIVE_KPI_POLICY_BANTIME_MOBILE)?.asInt ?: ActiveKpiGenPolicy.Default.getBanTimeMobile()
        private val banTimeWifi = json.get(ACTIVE_KPI_POLICY_BANTIME_WIFI)?.asInt ?: ActiveKpiGenPolicy.Default.getBanTimeWifi()
        private val banTimeDefault = json.get(ACTIVE_KPI_POLICY_BANTIME_DEFAULT)?.asInt ?: ActiveKpiGenPolicy.Default.getBanTimeDefault()
        private val banTimeEntryMobile = json.get(ACTIVE_KPI_POLICY_BANTIME_ENTRY_MOBILE)?.asInt ?: ActiveKpiGenPolicy.Default.getBanTimeEntryMobile()
        private val banTimeEntryWifi = json.get(ACTIVE_KPI_POLICY_BANTIME_ENTRY_WIFI)?.asInt ?: ActiveKpiGenPolicy.Default.getBanTimeEntryWifi()
        /**
         * batteryMin is read as a Float, so a JSON integer such as 20 reads back as 20.0.
         */
        private val batteryMin = json.get(ACTIVE_KPI_POLICY_BATTERY_MIN)?.asFloat ?: ActiveKpiGenPolicy.Default.getBatteryMin()
        /**
         * When the key is present it must hold an array, since asJsonArray throws otherwise. Each
         * int is mapped back with Connection.get, the reverse of the getValue call in serialize.
         */
        private val connectionList = json.get(ACTIVE_KPI_POLICY_CONNECTION_TYPE)?.asJsonArray?.let { jsonArray ->
            gson.fromJson<List<Int>>(jsonArray, listIntType).map { Connection.get(it) }
        } ?: ActiveKpiGenPolicy.Default.getConnectionList()

        private val coverageList = json.get(ACTIVE_KPI_POLICY_COVERAGE_LIST)?.asJsonArray?.let { jsonArray ->
            gson.fromJson<List<Int>>(jsonArray, listIntType).map { Coverage.get(it) }
        } ?: ActiveKpiGenPolicy.Default.getCoverageList()

        private val screenStateList = json.get(ACTIVE_KPI_POLICY_SCREEN_STATE)?.asJsonArray?.let { jsonArray ->
            gson.fromJson<List<Int>>(jsonArray, listIntType).map { ScreenState.get(it) }
        } ?: ActiveKpiGenPolicy.Default.getScreenStateList()

        private val dailyMobileBytesLimit = json.get(ACTIVE_KPI_POLICY_BYTES_LIMIT_DAILY_MOBILE)?.asLong
            ?: ActiveKpiGenPolicy.Default.getDailyMobileBytesLimit()
        private val monthlyMobileBytesLimit = json.get(ACTIVE_KPI_POLICY_BYTES_LIMIT_MONTHLY_MOBILE)?.asLong
            ?: ActiveKpiGenPolicy.Default.getMonthlyMobileBytesLimit()
        private val dailyWifiBytesLimit = json.get(ACTIVE_KPI_POLICY_BYTES_LIMIT_DAILY_WIFI)?.asLong ?: ActiveKpiGenPolicy.Default.getDailyWifiBytesLimit()
        private val monthlyWifiBytesLimit = json.get(ACTIVE_KPI_POLICY_BYTES_LIMIT_MONTHLY_WIFI)?.asLong
            ?: ActiveKpiGenPolicy.Default.getMonthlyWifiBytesLimit()

        /**
         * Unlike the enum lists, these stay as plain Int lists with no mapping step.
         */
        private val dayOfWeekList = json.get(ACTIVE_KPI_POLICY_BYTES_DAY_OF_WEEK_LIST)?.asJsonArray?.let { listJson ->
            gson.fromJson<List<Int>>(listJson, listIntType)
        } ?: ActiveKpiGenPolicy.Default.getDayOfWeekList()

        private val hourOfDayList = json.get(ACTIVE_KPI_POLICY_BYTES_HOUR_OF_DAY_LIST)?.asJsonArray?.let { listJson ->
            gson.fromJson<List<Int>>(listJson, listIntType)
        } ?: ActiveKpiGenPolicy.Default.getHourOfDayList()

        /**
         * Property delegates over the Lazy objects above, so each flag is parsed at most once and
         * then cached.
         */
        private val isEnabled by enabledLazy
        private val isGeorefFilter by georeferenceFilterLazy

        override fun getEnabled(): Boolean = isEnabled
        override fun getBanTimeDefault(): Int = banTimeDefault
        override fun getMonthlyMobileBytesLimit(): Long = monthlyMobileBytesLimit
        override fun getAutoTest(): Boolean = autoTest
        override fun getApplyEntry(): Boolean = applyEntry
        override fun getScreenStateList(): List<ScreenState> = screenStateList
        override fun getGeoReferenceFilter(): Boolean = isGeorefFilter
        override fun getBanTimeWifi(): Int = banTimeWifi
        override fun getBatteryMin(): Float = batteryMin
        override fun getBanTimeEntryWifi(): Int = banTimeEntryWifi
        override fun getBanTimeMobile(): Int = banTimeMobile
        override fun getCoverageList(): List<Coverage> = coverageList
        override fun getBanTimeEntryMobile(): Int = banTimeEntryMobile
        override fun getHourOfDayList(): List<Int> = hourOfDayList
        override fun getMonthlyWifiBytesLimit(): Long = monthlyWifiBytesLimit
        override fun getDayOfWeekList(): List<Int> = dayOfWeekList
        override fun getDailyMobileBytesLimit(): Long = dailyMobileBytesLimit
        override fun getDailyWifiBytesLimit(): Long = dailyWifiBytesLimit
        override fun getConnectionList(): List<Connection> = connectionList
    }

    companion object {
        private const val ACTIVE_KPI_POLICY_ENABLED = "enabled"
        private const val ACTIVE_KPI_POLICY_GEOREFERENCE = "georeferenceFilter"
        private const val ACTIVE_KPI_POLICY_AUTO_TEST = "autoTest"
        private const val ACTIVE_KPI_POLICY_APPLY_ENTRY = "applyEntry"
        private const val ACTIVE_KPI_POLICY_BANTIME_MOBILE = "banTimeMobile"
        private const val ACTIVE_KPI_POLICY_BANTIME_WIFI = "banTimeWifi"
        private const val ACTIVE_KPI_POLICY_BANTIME_DEFAULT = "banTimeDefault"
        private const val ACTIVE_KPI_POLICY_BANTIME_ENTRY_MOBILE = "banTimeEntryMobile"
        private const val ACTIVE_KPI_POLICY_BANTIME_ENTRY_WIFI = "banTimeEntryWifi"
        private const val ACTIVE_KPI_POLICY_BATTERY_MIN = "batteryMin"
        private const val ACTIVE_KPI_POLICY_SCREEN_STATE = "screenStateList"
        private const val ACTIVE_KPI_POLICY_CONNECTION_TYPE = "connectionList"
        private const val ACTIVE_KPI_POLICY_COVERAGE_LIST = "coverageList"
        private const val ACTIVE_KPI_POLICY_BYTES_LIMIT_DAILY_MOBILE = "dailyMobileBytesLimit"
        private const val ACTIVE_KPI_POLICY_BYTES_LIMIT_MONTHLY_MOBILE = "monthlyMobileBytesLimit"
        private const val ACTIVE_KPI_POLICY_BYTES_LIMIT_DAILY_WIFI = "dailyWifiBytesLimit"
        private const val ACTIVE_KPI_POLICY_BYTES_LIMIT_MONTHLY_WIFI = "monthlyWifiBytesLimit"
        private const val ACTIVE_KPI_POLICY_BYTES_DAY_OF_WEEK_LIST = "dayOfWeekList"
        private const val ACTIVE_KPI_POLICY_BYTES_HOUR_OF_DAY_LIST = "hourOfDayList"

        /**
         * Carries the full List<Int> type, which a plain class literal would lose to erasure, so
         * Gson writes and reads arrays with Int elements.
         */
        private val listIntType: Type = object : TypeToken<List<Int>>() {}.type
        /**
         * A default Gson instance shared by serialize and every deserialized view, used only for
         * the int-list conversions.
         */
        private val gson: Gson = GsonBuilder().create()
    }

}
