package com.zalrobex.weplansdk

/**
 * The state of the SDK when a sync was made: its time, version, the network allowed and how the
 * SDK runs.
 */
interface SyncInfo {
    val timestamp: Long
    val timezone: String
    val syncSdkVersion: Int
    val syncSdkVersionName: String
    val wifi: Boolean
    val firehose: Boolean
    val securityPatch: String
    val sdkServiceAvailable: Boolean
    val sdkNotificationType: Int
    val sdkLocationAllowAll: Boolean
    val sdkWorkMode: SDKWorkMode
    val channelImportance: ChannelImportance
}
