package com.zalrobex.weplansdk

/**
 * Who sends the synced data: the SDK version, the client and user ids, and the temporal and
 * account ids with their creation times in milliseconds.
 */
interface SdkClientInfo {
    val sdkVersion: Int
    val sdkVersionName: String
    val clientId: String
    val appUserId: String?
    val tempId: String?
    val tempIdTimestamp: Long
    val userAccount: Int
    val userAccountCreationTimestamp: Long
    val subId: Int
    val subIdCreationTimestamp: Long
}
