package com.zalrobex.weplansdk

/**
 * The score a user gave a KPI test, out of the highest score possible.
 */
interface OpinionScore {
    val userScore: Int
    val maxScore: Int

    object OpinionScoreDefaults : OpinionScore {
        override val userScore: Int = 0
        override val maxScore: Int = 0
    }
}
