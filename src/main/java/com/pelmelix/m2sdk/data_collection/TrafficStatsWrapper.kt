package com.pelmelix.m2sdk.data_collection

import android.net.TrafficStats

/**
 * Byte counters since boot, split into mobile and wifi. Wifi is the device total less mobile.
 */
class TrafficStatsWrapper {

    fun mobileTxBytes(): Long = TrafficStats.getMobileTxBytes()

    fun mobileRxBytes(): Long = TrafficStats.getMobileRxBytes()

    fun wifiTxBytes(): Long = TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()

    fun wifiRxBytes(): Long = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()
}
