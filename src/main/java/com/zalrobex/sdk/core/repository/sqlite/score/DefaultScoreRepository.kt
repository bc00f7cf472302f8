/*
 * Applies an opinion score to the stored test results that match a host id, across every data type
 * that has an opinion-score table. updateScore does its work in the background through doAsync and
 * builds a new data source for each DataType. It looks up that type's row by host id, lets the
 * entity apply the score to itself, and writes the row back.
 */
package com.zalrobex.sdk.core.repository.sqlite.score

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.score.datasource.BaseOpinionScoreDataSource
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.DataType
import com.zalrobex.weplansdk.KpiSyncable
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.OpinionScoreDataSource

internal class DefaultScoreRepository(private val context: Context) {

    // Every source hands back its own entities, so the widened type is safe for getByHostId/update
    @Suppress("UNCHECKED_CAST")
    private fun createDataSource(dataType: DataType): OpinionScoreDataSource<KpiSyncable>? = when (dataType) {
        DataType.Ping -> {
            BaseOpinionScoreDataSource.Ping(context)
        }
        DataType.WebAnalysis -> {
            BaseOpinionScoreDataSource.Web(context)
        }
        DataType.SpeedTest -> {
            BaseOpinionScoreDataSource.SpeedTest(context)
        }
        DataType.TraceRoute -> {
            BaseOpinionScoreDataSource.TraceRoute(context)
        }
        DataType.Video -> {
            BaseOpinionScoreDataSource.Video(context)
        }
        DataType.Youtube -> {
            BaseOpinionScoreDataSource.Youtube(context)
        }
        // These types have no opinion-score table, so they map to null and are skipped by
        // updateScore.
        DataType.LocationGroup,
        DataType.ScanWifi,
        DataType.CellData,
        DataType.GlobalThrouhput,
        DataType.Indoor,
        DataType.LocationCell,
        DataType.PhoneCall -> {
            null
        }
    } as OpinionScoreDataSource<KpiSyncable>?

    fun updateScore(hostId: String, opinionScore: OpinionScore) {

        doAsync {
            // Every DataType is tried, so one host id can update rows in several tables. A type
            // with no matching row is left untouched.
            DataType.values().forEach {
                createDataSource(it)?.let { dataSource ->
                    dataSource.getByHostId(hostId)?.run {
                        updateOpinionScore(opinionScore)
                        dataSource.update(this)
                    }
                }
            }
        }
    }
}
