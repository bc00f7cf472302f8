package com.zalrobex.weplansdk

/**
 * A device found on the local network, by its IP and MAC addresses.
 */
interface ConnectedDevice {
    fun getIp(): String
    fun getMac(): String
}
