package com.zalrobex.weplansdk

/**
 * How an app was used per network type: bytes in and out, time in use (milliseconds) and
 * launches, over wifi, 2G, 3G, 4G and an unknown mobile network.
 */
interface AppUsageDetail {
    fun getUid(): Int
    fun getPackageName(): String
    fun getAppName(): String
    fun getBytesInWifi(): Long
    fun getBytesOutWifi(): Long
    fun getTimeUsageWifi(): Long
    fun getLaunchesWifi(): Int
    fun getBytesIn2G(): Long
    fun getBytesOut2G(): Long
    fun getTimeUsage2G(): Long
    fun getLaunches2G(): Int
    fun getBytesIn3G(): Long
    fun getBytesOut3G(): Long
    fun getTimeUsage3G(): Long
    fun getLaunches3G(): Int
    fun getBytesIn4G(): Long
    fun getBytesOut4G(): Long
    fun getTimeUsage4G(): Long
    fun getLaunches4G(): Int
    fun getBytesInMobileUnknown(): Long
    fun getBytesOutMobileUnknown(): Long
    fun getTimeUsageMobileUnknown(): Long
    fun getLaunchesMobileUnknown(): Int
}
