package com.zalrobex.weplansdk

/**
 * One probe sent to a trace route hop, with its answer when one came.
 */
interface TraceRouteProbe {
    val result: TraceRouteProbeResult?
    val isSuccess: Boolean
}
