/*
 * Measures per-interval Wi-Fi and mobile byte counts by diffing the cumulative totals from
 * TrafficStatsWrapper against the last stored totals. The previous totals and the two history
 * lists are shared state: each record call compares, possibly rebaselines, and either appends a
 * TrafficDelta or parks a negative one as pending. A later positive delta absorbs the pending
 * negative one if it is larger in both directions. collectHistoryTotals first records a fresh
 * mobile interval, then sums and clears the mobile history, so repeated calls return only the
 * usage since the previous collection.
 */
package com.pelmelix.m2sdk.data_collection

import com.pelmelix.m2sdk.logger.M2SDKLogger
import kotlin.math.abs

/**
 * Helper object to determine how much mobile / wifi data the phone has consumed
 * Basically, the phone collects total data consumption since the last boot up
 * So, this object helps determine how much data has been consumed between calls.
 */
class DataUsageTracker(public val trafficStatsWrapper: TrafficStatsWrapper) {

    companion object {
        // CONNECTION TYPE
        private const val CELLULAR: Int = 0
        private const val WIFI: Int = 1

        //TAG
        private const val tag: String = "WIFI"

        /**
         * Sums tx and rx over the cellular entries and empties the history. Example: entries tx
         * 100/rx 300 and tx 50/rx 20 give TrafficDelta(CELLULAR, 150, 320). Wi-Fi history is
         * neither read nor cleared here.
         */
        fun collectHistoryTotals(receiver: DataUsageTracker): TrafficDelta {
            try {
                receiver.recordMobileUsage()
                val accumulateResult = TrafficDelta(CELLULAR, 0, 0)
                // recordMobileUsage only ever adds CELLULAR entries, so the filter keeps every
                // entry it produced.
                val iterator = receiver.mobileUsageHistory.filter{ m -> m.connectionType == CELLULAR }.toMutableList()

                for (connection in iterator){
                    accumulateResult.rx += connection.rx
                    accumulateResult.tx += connection.tx
                }

                receiver.mobileUsageHistory.clear()

                return accumulateResult

            } catch (e: Exception) {
                // Any exception yields an all-zero delta; if it is thrown before the clear, the
                // history stays for the next call.
                return TrafficDelta(0, 0, 0)
            }
        }
    }

    /**
     * These totals are read at construction, so the first interval is measured from when the
     * tracker was created.
     */
    var prevWifiTx: Long = trafficStatsWrapper.wifiTxBytes()
    var prevWifiRx: Long = trafficStatsWrapper.wifiRxBytes()

    var prevMobileTx: Long = trafficStatsWrapper.mobileTxBytes()
    var prevMobileRx: Long = trafficStatsWrapper.mobileRxBytes()

    val mobileUsageHistory: ArrayList<TrafficDelta> = arrayListOf()
    val wifiUsageHistory: ArrayList<TrafficDelta> = arrayListOf()

    /**
     * Holds the most recent negative delta until a later positive one can absorb it; a newer
     * negative delta overwrites it.
     */
    var pendingWifiBad: TrafficDelta? = null
    var pendingMobileBad: TrafficDelta? = null

    private val logger: M2SDKLogger = M2SDKLogger.getLogger(tag)

    fun recordWifiUsage() {
        val currentTotalWifiTx = trafficStatsWrapper.wifiTxBytes()
        val currentTotalWifiRx = trafficStatsWrapper.wifiRxBytes()

        val result = TrafficDelta(
            WIFI,
            currentTotalWifiTx - prevWifiTx,
            currentTotalWifiRx - prevWifiRx
        )

        // When a previous total is zero but both current totals are positive, it only rebaselines
        // and records nothing. Example: previous 0/0, current tx 500/rx 800 makes the previous
        // values 500/800.
        if (
            (prevWifiRx == 0L || prevWifiTx == 0L)
            && (currentTotalWifiRx > 0 && currentTotalWifiTx > 0)
        ) {
            prevWifiRx = currentTotalWifiRx
            prevWifiTx = currentTotalWifiTx
        } else {

            // 2nd round
            if (currentTotalWifiRx >= 0 && currentTotalWifiTx >= 0) {
                // A negative delta means the counter went backwards; the delta is parked, the
                // totals are rebaselined and no entry is added.
                if (result.tx < 0 || result.rx < 0) {
                    // Waiting for next round. Store "badNet" usage
                    pendingWifiBad = result

                    prevWifiRx = currentTotalWifiRx
                    prevWifiTx = currentTotalWifiTx

                    return
                } else {
                    val badNet = pendingWifiBad
                    // tx & rx both good now. Add the "badNet" to this round
                    if (badNet != null && result.tx > abs(badNet.tx) && result.rx > abs(
                            badNet.rx
                        )
                    ) {
                        // Example: pending tx -200/rx -100 and result tx 500/rx 300 pass both
                        // checks, so tx 300/rx 200 is stored. A smaller result is stored unchanged
                        // and the pending value is kept.
                        result.tx += badNet.tx
                        result.rx += badNet.rx

                        pendingWifiBad = null
                    }

                    // The delta is appended whether or not a pending value was folded in.
                    wifiUsageHistory.add(result)
                    prevWifiTx = currentTotalWifiTx
                    prevWifiRx = currentTotalWifiRx
                }
            } else {
                // A negative current total zeroes the baseline, so the next positive reading goes
                // through the rebaseline-only branch.
                prevWifiRx = 0
                prevWifiTx = 0
            }
        }
    }

    /**
     * Applies the same steps as recordWifiUsage to the mobile counters, with verbose logging. The
     * negative-delta branch has no early return, so it still reaches the final log.
     */
    fun recordMobileUsage() {
        logger.v(tag, "begin data usage calculations")

        val currentTotalMobileTx = trafficStatsWrapper.mobileTxBytes()
        val currentTotalMobileRx = trafficStatsWrapper.mobileRxBytes()

        logger.v(tag, "currentTotalMobileTx:"+currentTotalMobileTx)
        logger.v(tag, "currentTotalMobileRx:"+currentTotalMobileRx)

        val result = TrafficDelta(
            CELLULAR,
            currentTotalMobileTx - prevMobileTx,
            currentTotalMobileRx - prevMobileRx
        )

        logger.v(tag, "result.rx:"+result.rx)
        logger.v(tag, "result.tx:"+result.tx)

        if((prevMobileRx == 0L || prevMobileTx == 0L)
            && (currentTotalMobileRx > 0 && currentTotalMobileTx > 0 )) {

            // First time partial record
            // save current numbers. Wait for next round
            logger.v(tag, "first if")
            logger.v(tag, "prevTotalMobileRx:"+prevMobileRx)
            logger.v(tag, "prevTotalMobileTx:"+prevMobileTx)
            prevMobileRx = currentTotalMobileRx
            prevMobileTx = currentTotalMobileTx

        } else {
            // 2nd round
            if (currentTotalMobileRx >= 0 && currentTotalMobileTx >= 0) {
                if (result.tx < 0 || result.rx < 0) {
                    logger.v(tag, "3rd if")
                    logger.v(tag, "prevTotalMobileRx:"+prevMobileRx)
                    logger.v(tag, "prevTotalMobileTx:"+prevMobileTx)
                    logger.v(tag, "result.rx:"+result.rx)
                    logger.v(tag, "result.tx:"+result.tx)
                    // Waiting for next round. Store "badNet" usage
                    pendingMobileBad = result

                    prevMobileRx = currentTotalMobileRx
                    prevMobileTx = currentTotalMobileTx

                } else {
                    logger.v(tag, "last else")
                    val badNet = pendingMobileBad
                    // tx & rx both good now. Add the "badNet" to this round
                    if (badNet != null && result.tx > abs(badNet.tx) &&
                        result.rx > abs(badNet.rx)) {

                        logger.v(tag, "last if")
                        logger.v(tag, "tx:"+result.tx+ "> badNetTx:"+abs(badNet.tx) + "&& rx:"+result.rx+ "> badNetRx:"+ abs(badNet.rx))
                        result.tx += badNet.tx
                        result.rx += badNet.rx

                        pendingMobileBad = null
                    }

                    mobileUsageHistory.add(result)
                    prevMobileTx = currentTotalMobileTx
                    prevMobileRx = currentTotalMobileRx
                }
            } else {
                logger.v(tag, "2nd if")
                logger.v(tag, "prevTotalMobileRx:"+0)
                logger.v(tag, "prevTotalMobileTx:"+0)
                prevMobileRx = 0
                prevMobileTx = 0
            }
        }
        // This logs the computed delta even when it was parked or discarded rather than added to
        // the history.
        M2SDKLogger.getLogger(tag).v(tag,  "return result tx:"+result.tx + " rx:"+result.rx)
    }
}
