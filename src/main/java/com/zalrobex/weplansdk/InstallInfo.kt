package com.zalrobex.weplansdk

/**
 * How an app got on the device.
 */
interface InstallInfo {

    /** Whether an app came with the system or was installed by the user; the value is its code. */
    enum class InstallType(private val value: Int) {
        Unknown(0),
        System(1),
        User(2);

        fun getValue(): Int = value

        companion object {
            fun get(value: Int): InstallType = entries.firstOrNull { it.value == value } ?: Unknown
        }
    }
}
