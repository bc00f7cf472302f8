package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/**
 * The account an SDK install was registered with: when, and its server ids.
 */
interface SdkAccountInfo {
    fun getCreationDate(): WeplanDate
    fun getRelationLinePlanId(): String
    fun getWeplanAccountId(): String
}
