package com.zalrobex.weplansdk

/**
 * The identity of a secondary LTE cell: its physical cell id and EARFCN.
 */
interface SecondaryLteCellIdentity {
    fun getLtePci(): Int
    fun getLteEarfcn(): Int
}
