package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/**
 * The installed apps and app changes found at one date, and whether app names may be sent.
 */
interface MarketShare {
    fun getDate(): WeplanDate
    fun includeAppName(): Boolean
    fun getAppMarketShareList(): List<AppMarketShareReadable>
    fun getMarketEventList(): List<MarketAppEvent>
}
