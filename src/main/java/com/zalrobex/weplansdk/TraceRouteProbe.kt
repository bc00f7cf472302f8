package com.zalrobex.weplansdk

/**
 * One probe sent to a trace route hop, with its answer when one came.
 */
interface TraceRouteProbe {
    val result: TraceRouteProbeResult?

    /** A probe succeeded when it was answered. */
    val isSuccess: Boolean
        get() = result != null
}
