package com.zalrobex.weplansdk

/**
 * Whether the screen is on, off or locked; the value is its code.
 */
enum class ScreenState(private val value: Int) {
    UNKNOWN(0),
    ACTIVE(1),
    INACTIVE(2),
    LOCKED(3);

    fun getValue(): Int = value

    companion object {
        fun get(value: Int): ScreenState = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
