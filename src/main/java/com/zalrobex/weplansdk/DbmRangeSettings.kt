package com.zalrobex.weplansdk

/**
 * Range settings shared by the signal thresholds.
 */
object DbmRangeSettings {

    /**
     * The range used when no boundaries are set: every value falls into it.
     */
    fun getDefaultRange(): IntRange = Int.MIN_VALUE..Int.MAX_VALUE
}
