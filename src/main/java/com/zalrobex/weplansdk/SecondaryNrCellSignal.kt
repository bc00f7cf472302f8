package com.zalrobex.weplansdk

/**
 * The signal of a secondary 5G NR cell: SS-SINR, SS-RSRP and SS-RSRQ.
 */
interface SecondaryNrCellSignal {
    fun getSsSinr(): Int
    fun getSsRsrp(): Int
    fun getSsRsrq(): Int
}
