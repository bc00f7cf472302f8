package com.zalrobex.weplansdk

/**
 * The signal of a secondary LTE cell: RSSI, RSRP and RSRQ.
 */
interface SecondaryLteCellSignal {
    fun getLteRssi(): Int
    fun getLteRsrp(): Int
    fun getLteRsrq(): Int
}
