package com.zalrobex.weplansdk

/**
 * A battery reading: charging state, charge percentage, health, raw temperature and plug.
 */
interface BatteryInfo {
    fun getStatus(): BatteryStatus
    fun getPercentage(): Float
    fun getHealth(): BatteryHealth
    fun getTemperatureRaw(): Int
    fun getPluggedStatus(): PluggedStatus
}
