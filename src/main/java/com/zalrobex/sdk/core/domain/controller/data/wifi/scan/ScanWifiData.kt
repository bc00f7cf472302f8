/*
 * Describes one Wi-Fi scan result and derives its band and channel from the reported frequency in
 * MHz. Lists of results go to and from JSON through a Gson instance created lazily by GsonFactory.
 */
package com.zalrobex.sdk.core.domain.controller.data.wifi.scan

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.WifiBand
import com.zalrobex.weplansdk.WifiSecurityType
import com.google.gson.reflect.TypeToken

interface ScanWifiData {
    fun getTimestamp(): Long
    fun getBand(): WifiBand {
        return WifiBand.fromFrequency(getFrequency())
    }
    fun getFrequency(): Int
    /**
     * Exact 2.4 GHz channel centre frequencies map directly, with 2484 as channel 14; any other
     * value falls through to range arithmetic.
     */
    fun getChannel(frequency: Int = getFrequency()): Int {
        return when (frequency) {
            2412 -> 1
            2417 -> 2
            2422 -> 3
            2427 -> 4
            2432 -> 5
            2437 -> 6
            2442 -> 7
            2447 -> 8
            2452 -> 9
            2457 -> 10
            2462 -> 11
            2467 -> 12
            2472 -> 13
            2484 -> 14
            else -> {
                when (frequency) {
                    // 2.4Ghz range
                    in 2412..2484 -> {
                        // Off-centre 2.4 GHz values round down to the channel below, e.g. 2414
                        // gives 2/5+1 = 1, capped at 14.
                        minOf(14, (frequency - 2412) / 5 + 1)
                    }
                    // 5Ghz range
                    in 5170..5825 -> {
                        // 5 GHz channels count 5 MHz steps from 5170 plus 34, so 5180 gives 36 and
                        // 5825 gives 165; frequencies outside both ranges return -1.
                        val channel = (frequency - 5170) / 5
                        channel + 34
                    }
                    else -> -1
                }
            }
        }
    }
    fun getCenterFrequency(): Int?
    fun getRssi(): Int
    fun getSsid(): String
    fun getBssid(): String
    fun getCapabilities(): String
    fun getSecurity(): WifiSecurityType

    companion object {
        private val dbLazy = lazy { GsonFactory.createOrNull(ScanWifiData::class.java) }
        private val listType = object : TypeToken<List<ScanWifiData>>() {}

        /**
         * A null string returns an empty list without touching Gson.
         */
        fun fromJson(json: String?): List<ScanWifiData> {
            return json?.let { getDb().fromJson(it, listType) }
                ?: listOf()
        }

        fun toJson(deviceList: List<ScanWifiData>): String {
            return getDb().toJson(deviceList, listType)
        }

        private fun getDb() = dbLazy.value
    }
}
