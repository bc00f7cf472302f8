package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/**
 * The credentials of the SDK's account and when it was created.
 */
interface AccountInfo {
    val username: String?
    val password: String?
    val creationDate: WeplanDate
}
