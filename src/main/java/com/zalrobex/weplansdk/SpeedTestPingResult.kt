package com.zalrobex.weplansdk

/**
 * The result of one ping of a speed test.
 */
interface SpeedTestPingResult
