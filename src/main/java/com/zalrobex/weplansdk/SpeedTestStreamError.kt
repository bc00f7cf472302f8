package com.zalrobex.weplansdk

/**
 * Where a speed test stream stopped with an error: the time and bytes reached and its progress.
 */
interface SpeedTestStreamError {
    val snapshotMillis: Long
    val snapshotBytes: Long
    val progress: Double
}
