package com.zalrobex.weplansdk

/**
 * One hop of a trace route: its number on the path and the probes sent to it.
 */
interface TraceRouteHop {
    val hopNumber: Int
    val probes: List<TraceRouteProbe>

    object Default : TraceRouteHop {
        override val hopNumber: Int = 0
        override val probes: List<TraceRouteProbe> = listOf()
    }
}

/**
 * A run of a trace route's result is one hop.
 */
typealias TraceRouteRun = TraceRouteHop
