package com.pelmelix.m2sdk.data_collection

/**
 * Bytes sent (tx) and received (rx) on one connection type between two readings.
 */
data class TrafficDelta(val connectionType: Int, var tx: Long, var rx: Long)
