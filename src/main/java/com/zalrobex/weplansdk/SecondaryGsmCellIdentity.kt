package com.zalrobex.weplansdk

/**
 * The identity of a secondary GSM cell: its base station identity code and ARFCN.
 */
interface SecondaryGsmCellIdentity {
    fun getGsmBsic(): Int
    fun getGsmArfcn(): Int
}
