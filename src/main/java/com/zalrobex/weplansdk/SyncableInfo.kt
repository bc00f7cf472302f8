package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/**
 * A collected item that is synced to the server, by the date it was taken.
 */
interface SyncableInfo {
    val date: WeplanDate
}
