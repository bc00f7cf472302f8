package com.zalrobex.weplansdk

/**
 * The measures of one chunk of a speed test download stream. Times are in milliseconds, the
 * times between packages in microseconds; timeToFirstBodyByte is negative when unknown.
 */
interface DownloadStreamStat {
    val streamId: Int
    val chunkId: Int
    val timeToFirstByte: Long
    val timeToFirstBodyByte: Long
    val timeToLastByte: Long
    val bytes: Long
    val headers: List<Header>
    val headersTime: Long
    val slowStartTime: Long
    val packagesCount: Int
    val timeBetweenPackagesSumMicros: Long
    val timeBetweenPackagesAverageMicros: Double
    val timeBetweenPackagesStDevMicros: Double
    val timeBetweenPackagesMinMicros: Long
    val timeBetweenPackagesMaxMicros: Long
}
