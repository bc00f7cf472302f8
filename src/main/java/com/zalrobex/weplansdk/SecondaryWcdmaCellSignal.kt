package com.zalrobex.weplansdk

/**
 * The signal of a secondary WCDMA cell in dBm.
 */
interface SecondaryWcdmaCellSignal {
    fun getSignalDbm(): Int
}
