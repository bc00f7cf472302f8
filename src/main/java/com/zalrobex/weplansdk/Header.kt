package com.zalrobex.weplansdk

/**
 * An HTTP header: its name and value.
 */
interface Header {
    val name: String
    val value: String
}
