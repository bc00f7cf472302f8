package com.zalrobex.weplansdk

/**
 * How throughput is sampled: how many samples, how far apart in milliseconds and on which
 * connection types.
 */
interface ThroughputSampling {
    fun getSampleCounter(): Int
    fun getSampleMillis(): Long
    fun getConnectionTypeList(): List<ConnectionType2>

    companion object {
        val default: ThroughputSampling = object : ThroughputSampling {
            override fun getSampleCounter(): Int = 5
            override fun getSampleMillis(): Long = 1000L
            override fun getConnectionTypeList(): List<ConnectionType2> = listOf(ConnectionType2.MOBILE, ConnectionType2.WIFI)
        }
    }
}
