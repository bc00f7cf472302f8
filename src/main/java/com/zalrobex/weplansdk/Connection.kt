package com.zalrobex.weplansdk

/**
 * The connection in use when something happened; the value is its code.
 */
enum class Connection(private val value: Int) {
    UNKNOWN(0),
    MOBILE(1),
    WIFI(2),
    NONE(3);

    fun getValue(): Int = value

    companion object {
        fun get(value: Int): Connection = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
