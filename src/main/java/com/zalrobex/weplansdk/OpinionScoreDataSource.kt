package com.zalrobex.weplansdk

/**
 * Finds a KPI result by the id the host app gave its test, and stores it back with its score.
 */
interface OpinionScoreDataSource<RAW : KpiSyncable> {
    fun getByHostId(hostId: String): RAW?
    fun update(score: RAW)
}
