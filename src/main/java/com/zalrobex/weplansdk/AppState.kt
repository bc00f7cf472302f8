package com.zalrobex.weplansdk

/**
 * What happened to an app: installed, updated or removed; the value is its code.
 */
enum class AppState(private val value: Int) {
    Unknown(0),
    Installed(1),
    Updated(2),
    Uninstalled(3);

    fun getValue(): Int = value

    companion object {
        fun get(value: Int): AppState = entries.firstOrNull { it.value == value } ?: Unknown
    }
}
