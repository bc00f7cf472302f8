package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/**
 * An analytics event: its name, its parameters and when it happened.
 */
interface AnalyticsEvent {
    val name: String
    val params: List<AnalyticsParam>
    val date: WeplanDate
}
