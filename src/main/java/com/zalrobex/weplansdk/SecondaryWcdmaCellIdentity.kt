package com.zalrobex.weplansdk

/**
 * The identity of a secondary WCDMA cell: its primary scrambling code and UARFCN.
 */
interface SecondaryWcdmaCellIdentity {
    fun getScramblingCode(): Int
    fun getUarfcn(): Int
}
