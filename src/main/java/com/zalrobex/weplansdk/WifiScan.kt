package com.zalrobex.weplansdk

/**
 * One network found by a wifi scan.
 */
interface WifiScan {
    val ssid: String
    val bssid: String
    val rssi: Int
    val frequency: Int
    val elapsedTime: Long
    val channelWidth: ChannelWidth
    val centerFrequency: Int?
    val security: String
}
