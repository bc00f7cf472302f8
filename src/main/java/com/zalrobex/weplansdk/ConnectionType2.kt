package com.zalrobex.weplansdk

/**
 * The kind of network the device's data goes through; the value is the code used in settings.
 */
enum class ConnectionType2(val value: Int) {
    UNKNOWN(0),
    MOBILE(1),
    WIFI(2),
    ROAMING(3),
    TETHERING(4);

    companion object {
        fun get(value: Int): ConnectionType2 = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
