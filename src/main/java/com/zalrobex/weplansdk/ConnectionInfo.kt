package com.zalrobex.weplansdk

/**
 * The current connection, by the network generation it covers.
 */
interface ConnectionInfo {
    fun getCoverage(): Coverage
}
