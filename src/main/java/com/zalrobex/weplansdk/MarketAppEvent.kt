package com.zalrobex.weplansdk

/**
 * A change of an installed app, with the connection and network in use when it happened.
 */
interface MarketAppEvent {
    fun getPackageName(): String
    fun getAppState(): AppState
    fun getConnection(): Connection
    fun getNetwork(): NetworkType
}
