package com.zalrobex.weplansdk

/**
 * The network mode the user prefers, by its code, and the generations it allows.
 */
interface PreferredNetwork {
    val modeCode: Int
    val has5G: Boolean
    val has4G: Boolean
    val has3G: Boolean
    val has2G: Boolean
}
