package com.zalrobex.weplansdk

/**
 * The answer to a trace route probe: the host that answered and the round trip time in
 * milliseconds.
 */
interface TraceRouteProbeResult {
    val name: String
    val ip: String
    val rtt: Double

    /** The probe's latency is its round trip time. */
    val latency: Double
        get() = rtt

    object Default : TraceRouteProbeResult {
        override val name: String = ""
        override val ip: String = ""
        override val rtt: Double = 0.0
    }
}
