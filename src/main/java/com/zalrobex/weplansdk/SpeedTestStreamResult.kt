package com.zalrobex.weplansdk

/**
 * The result of one download or upload stream of a speed test.
 */
interface SpeedTestStreamResult
