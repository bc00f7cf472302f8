package com.zalrobex.weplansdk

/**
 * Which events may trigger a data collection: a wifi scan, or a location with bad accuracy.
 */
interface TriggerSettings {
    val scanWifi: Boolean
    val badAccuracy: Boolean

    fun isScanWifiTriggerAvailable(): Boolean = scanWifi
    fun isBadAccuracyTriggerAvailable(): Boolean = badAccuracy

    object Default : TriggerSettings {
        override val scanWifi: Boolean = false
        override val badAccuracy: Boolean = false
    }
}
