package com.zalrobex.weplansdk

/**
 * The server ids of the SDK's account and whether the user opted in.
 */
interface AccountExtra {
    val weplanAccountId: Int
    val relationLinePlanId: Int
    val relationWeplanDeviceId: Int
    val isOptIn: Boolean

    /** Valid once the server has given the account, line plan and device ids. */
    fun isValid(): Boolean = weplanAccountId > 0 && relationLinePlanId > 0 && relationWeplanDeviceId > 0
}
