package com.zalrobex.weplansdk

/**
 * The provider (autonomous system) behind the current network's public address.
 */
interface WifiProviderInfo {
    val wifiProviderAsn: String
    val wifiProviderName: String

    fun hasWifiProviderInfo(): Boolean = Defaults.hasWifiProviderInfo(this)

    fun supportsIpV6(): Boolean

    object Defaults {
        /** Known when the provider's ASN or name was found. */
        fun hasWifiProviderInfo(info: WifiProviderInfo): Boolean =
            info.wifiProviderAsn.isNotEmpty() || info.wifiProviderName.isNotEmpty()
    }
}
