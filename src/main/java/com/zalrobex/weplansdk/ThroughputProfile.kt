package com.zalrobex.weplansdk

/**
 * When a throughput session counts: byte thresholds per direction and per session, and how many
 * events and snapshots a session keeps.
 */
interface ThroughputProfile {
    val thresholdDownloadBytes: Long
    val thresholdUploadBytes: Long
    val maxInvalidEventsPerSession: Int
    val maxSnapshotsPerSession: Int
    val minTotaDownloadBytes: Long
    val minTotaUploadBytes: Long

    fun isDefaultSetting(): Boolean = ThroughputProfileHelper.isDefault(this)

    fun toJsonString(): String = ThroughputProfileHelper.toJson(this)

    object ThroughputProfileHelper {

        /** A profile the server left unset: every limit is still at its largest value. */
        @JvmStatic
        fun isDefault(profile: ThroughputProfile): Boolean =
            profile.thresholdDownloadBytes == Long.MAX_VALUE && profile.thresholdUploadBytes == Long.MAX_VALUE &&
                profile.maxSnapshotsPerSession == Int.MAX_VALUE &&
                profile.minTotaDownloadBytes == Long.MAX_VALUE && profile.minTotaUploadBytes == Long.MAX_VALUE

        @JvmStatic
        fun toJson(profile: ThroughputProfile): String =
            GsonFactory.create(ThroughputProfile::class.java).serialize(profile)
    }
}
