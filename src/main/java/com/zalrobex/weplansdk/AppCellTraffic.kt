package com.zalrobex.weplansdk

/**
 * The mobile data an app used over one network type during a period: bytes in and out, the
 * period's length and its granularity.
 */
interface AppCellTraffic {
    fun getAppUid(): Int
    fun getAppName(): String
    fun getAppPackage(): String
    fun getBytesIn(): Long
    fun getBytesOut(): Long
    fun getNetwork(): NetworkType
    fun getDuration(): Long
    fun getGranularity(): Int
}
