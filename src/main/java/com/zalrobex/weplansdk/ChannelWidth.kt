package com.zalrobex.weplansdk

/**
 * The channel width of a wifi network, written by its name.
 */
enum class ChannelWidth {
    Unknown,
    Width20MHz,
    Width40MHz,
    Width80MHz,
    Width160MHz,
    Width80Plus80MHz,
    Width320MHz;

    companion object {
        fun fromString(name: String): ChannelWidth = entries.firstOrNull { it.name == name } ?: Unknown
    }
}
