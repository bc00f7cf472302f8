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
}
