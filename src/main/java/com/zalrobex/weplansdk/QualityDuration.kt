package com.zalrobex.weplansdk

/**
 * How long, in milliseconds, a video played at one quality.
 */
interface QualityDuration {
    fun getDuration(): Long
}
