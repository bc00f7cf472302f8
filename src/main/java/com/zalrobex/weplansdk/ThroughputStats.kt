package com.zalrobex.weplansdk

/**
 * Throughput measured while a video loads.
 */
interface ThroughputStats {

    /** No throughput measured. */
    object Default : ThroughputStats
}
