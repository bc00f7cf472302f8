package com.zalrobex.weplansdk

/**
 * The measures of one chunk of a speed test upload stream: bytes sent, time taken in milliseconds
 * and the response headers.
 */
interface UploadStreamStat {
    val streamId: Int
    val chunkId: Int
    val timeMillis: Long
    val bytes: Long
    val timeToFirstByte: Long?
    val headers: List<Header>
}
