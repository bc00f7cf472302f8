package com.zalrobex.weplansdk

/**
 * The frequency band a wifi network uses.
 */
enum class WifiBand {
    Unknown,
    Band2_4GHz,
    Band5GHz,
    Band6GHz;

    companion object {
        /** The band of a frequency in MHz. */
        fun fromFrequency(frequency: Int): WifiBand = when (frequency) {
            in 2400..2500 -> Band2_4GHz
            in 4900..5900 -> Band5GHz
            in 5925..7125 -> Band6GHz
            else -> Unknown
        }
    }
}
