package com.zalrobex.weplansdk

/**
 * An app installed on the device, as counted for market share.
 */
interface AppMarketShareReadable {
    fun getPackageName(): String
    fun getAppName(): String
    fun getInstallType(): InstallInfo.InstallType
}
