package com.zalrobex.weplansdk

/**
 * The signal of a secondary GSM cell: its RSSI in dBm.
 */
interface SecondaryGsmCellSignal {
    fun getGsmRssi(): Int
}
