package com.zalrobex.weplansdk

/**
 * The battery readings of BatteryManager: charge counter, current now and on average, capacity,
 * energy counter and charging state.
 */
interface PowerInfo {
    val chargeCounter: Int
    val currentNow: Int
    val currentAverage: Int
    val capacity: Int
    val energyCounter: Long
    val batteryStatus: BatteryStatus
}
