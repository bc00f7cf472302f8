package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/**
 * An access token of the SDK's account: when it expires and the token that renews it.
 */
interface AuthToken {
    val expireTime: WeplanDate
    val refreshToken: String?

    fun hasExpired(): Boolean = expireTime.millis <= System.currentTimeMillis()
}
