package com.zalrobex.weplansdk

/**
 * The parts of an ICMP ping run: the reply of each packet and the summary of the run.
 */
interface PingIcmpInfo {

    /** One reply: its size, the host, sequence number, TTL and time in milliseconds. */
    interface PingRecord {
        val packetSize: Int
        val url: String
        val ip: String
        val icmpSeq: Int
        val ttl: Int
        val time: Double
        val truncated: Boolean
    }

    /** The summary lines of a ping run. */
    interface PingSummary {

        /** Packets sent and received, the loss and the run's time in milliseconds. */
        interface PingPacket {
            val transmitted: Int
            val received: Int
            val loss: Double
            val time: Int
        }

        /** Round trip times in milliseconds: minimum, maximum, average and mean deviation. */
        interface PingRtt {
            val min: Double
            val max: Double
            val avg: Double
            val mDev: Double
        }

        /** The variation between round trip times in milliseconds. */
        interface PingJitter {
            val min: Double
            val max: Double
            val avg: Double
        }
    }
}
