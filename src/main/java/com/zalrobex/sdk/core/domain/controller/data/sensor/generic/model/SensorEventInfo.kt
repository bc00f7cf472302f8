/*
 * Describes one timestamped sensor reading with its type, validity, accuracy and values, and
 * converts lists of readings to and from JSON. The companion builds its Gson instance through
 * GsonFactory on first use and passes a list TypeToken so elements are read as SensorEventInfo.
 */
package com.zalrobex.sdk.core.domain.controller.data.sensor.generic.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.SensorType
import com.google.gson.reflect.TypeToken

interface SensorEventInfo {
    val date: WeplanDate
    fun getTimestamp(): Long
    fun getSensorType(): SensorType
    fun isValid(): Boolean
    fun getAccuracy(): Int
    fun getValues(): List<*>

    companion object {
        private val dbLazy = lazy { GsonFactory.createOrNull(SensorEventInfo::class.java) }
        private val listType = object : TypeToken<List<SensorEventInfo>>() {}

        // A null string returns an empty list without touching Gson.
        fun fromJson(json: String?): List<SensorEventInfo> {
            return json?.let { getDb().fromJson(it, listType) }
                ?: listOf()
        }

        fun toJson(deviceList: List<SensorEventInfo>): String {
            return getDb().toJson(deviceList, listType)
        }

        private fun getDb() = dbLazy.value
    }
}
