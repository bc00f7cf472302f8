package com.zalrobex.weplansdk

/**
 * The identity of a GSM cell (Int.MAX_VALUE when a value is unknown), where it was read from and
 * its operator's names.
 */
interface GsmCellIdentity {
    val cid: Int
    val lac: Int
    val mcc: Int
    val mnc: Int
    val arfcn: Int
    val bsic: Int
    val source: CellSource
    val operatorNameShort: String?
    val operatorNameLong: String?
}
