package com.zalrobex.weplansdk

/**
 * The SDK's account as the server returns it, with the SIMs it knows.
 */
interface SdkAccount {
    val weplanAccountId: Int
    val isOptIn: Boolean

    fun getActiveSdkSubscriptionList(): List<SdkSubscription>
}
