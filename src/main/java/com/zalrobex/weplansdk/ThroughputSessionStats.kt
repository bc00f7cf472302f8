package com.zalrobex.weplansdk

/**
 * Statistics of the throughput samples of a session.
 */
interface ThroughputSessionStats {
    fun min(): Long
    fun average(): Double
    fun sum(): Long
    fun standardDeviation(): Double
    fun median(): Double
    fun count(): Int
    fun max(): Long

    fun toJsonString(): String = GsonFactory.create(ThroughputSessionStats::class.java).serialize(this)
}
