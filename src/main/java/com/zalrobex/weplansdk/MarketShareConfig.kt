package com.zalrobex.weplansdk

/**
 * Which apps and app changes market share collects, whether app names are sent and for how
 * many days data is kept.
 */
interface MarketShareConfig {
    fun appStates(): List<AppState>
    fun sendAppName(): Boolean
    fun maxDays(): Int
    fun installTypes(): List<InstallInfo.InstallType>
}
