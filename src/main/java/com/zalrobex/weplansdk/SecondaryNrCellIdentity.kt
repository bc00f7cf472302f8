package com.zalrobex.weplansdk

/**
 * The identity of a secondary 5G NR cell: its NR-ARFCN and physical cell id.
 */
interface SecondaryNrCellIdentity {
    fun getNrCellArfcn(): Int
    fun getNrCellPci(): Int
}
