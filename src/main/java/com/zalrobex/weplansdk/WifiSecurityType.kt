package com.zalrobex.weplansdk

/**
 * The security a wifi network announces.
 */
enum class WifiSecurityType {
    Unknown,
    Open,
    WEP,
    WPA,
    WPA2,
    WPA3
}
