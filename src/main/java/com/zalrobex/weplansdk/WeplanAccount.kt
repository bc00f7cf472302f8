package com.zalrobex.weplansdk

/**
 * An account on the server.
 */
interface WeplanAccount {
    val weplanAccountId: Int

    fun hasValidWeplanAccount(): Boolean = weplanAccountId > 0
}
