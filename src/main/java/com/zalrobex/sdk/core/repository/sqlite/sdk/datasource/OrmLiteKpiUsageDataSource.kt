/*
 * Keeps per-KPI usage counters keyed by KPI key, connection type and timestamp. Callers build a
 * row with create, find it with get or getPeriod, and accumulate into it with addUsage or
 * updateAnalyticsUsage, which both write it back through saveRaw. Old rows are pruned with
 * getDataBefore and delete. Every query catches any Exception and answers null or an empty list.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.KpiUsageEntity
import com.zalrobex.weplansdk.KpiUsageRepository

internal class OrmLiteKpiUsageDataSource(context: Context)
    : SdkDataOrmLiteBasicDataSource<KpiUsageEntity>(context, KpiUsageEntity::class.java)
    , KpiUsageRepository {

    /**
     * Only builds the entity in memory; nothing is stored until addUsage or updateAnalyticsUsage
     * saves it.
     */
    override fun create(kpiKey: String, timestamp: Long, connectionType: Int): KpiUsageEntity {
        return KpiUsageEntity().apply {
            initData(kpiKey, timestamp, connectionType)
        }
    }

    override fun addUsage(
        data: KpiUsageEntity,
        eventCount: Int,
        bytesGen: Long,
        bytesSync: Long,
        bytesAnalyticsGen: Long,
        bytesAnalyticsSync: Long
    ) {
        // The final argument is always 0 here, while updateAnalyticsUsage passes the event-count
        // difference in that position.
        data.addConsumption(
            eventCount,
            bytesGen,
            bytesSync,
            bytesAnalyticsGen,
            bytesAnalyticsSync,
            0
        )

        saveRaw(data)
    }

    override fun get(
        kpiKey: String,
        connectionType: Int,
        timestamp: Long
    ): KpiUsageEntity? {
        // All three columns must match exactly; queryForFirst gives the first such row or null.
        return try {
            dao.queryBuilder()
                .where()
                .eq("kpi", kpiKey)
                .and()
                .eq("connection", connectionType)
                .and()
                .eq("timestamp", timestamp)
                .queryForFirst()
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Both timestamp bounds are inclusive, so a start of 1000 and an end of 2000 include rows
     * stamped exactly 1000 or 2000.
     */
    override fun getPeriod(
        kpiKey: String,
        connectionType: Int,
        timestampStart: Long,
        timestampEnd: Long
    ): List<KpiUsageEntity> {
        return try {
            dao.queryBuilder()
                .where()
                .eq("kpi", kpiKey)
                .and()
                .eq("connection", connectionType)
                .and()
                .between("timestamp", timestampStart, timestampEnd)
                .query()
        } catch (ex: Exception) {
            emptyList()
        }
    }

    /**
     * Same as the other getPeriod but across every connection type for the key.
     */
    override fun getPeriod(
        kpiKey: String,
        timestampStart: Long,
        timestampEnd: Long
    ): List<KpiUsageEntity> {
        return try {
            dao.queryBuilder()
                .where()
                .eq("kpi", kpiKey)
                .and()
                .between("timestamp", timestampStart, timestampEnd)
                .query()
        } catch (ex: Exception) {
            emptyList()
        }
    }

    override fun delete(dataList: List<KpiUsageEntity>) {
        super.deleteBatch(dataList.map { it.id })
    }

    /**
     * Strict less-than, so a row stamped exactly at timestamp is not returned.
     */
    override fun getDataBefore(timestamp: Long): List<KpiUsageEntity> {
        return try {
            dao.queryBuilder()
                .where()
                .lt("timestamp", timestamp)
                .query()
        } catch (ex: Exception) {
            emptyList()
        }
    }

    /**
     * The deltas are computed from the current fields before addConsumption runs; with bytesGen
     * 500 and bytesAnalyticsGen 200 the analytics-generated argument is 300.
     */
    override fun updateAnalyticsUsage(data: KpiUsageEntity) {
        // Moves the not yet counted part of the usage to the analytics counters
        data.addConsumption(
            0,
            0,
            0,
            data.bytesGen - data.bytesAnalyticsGen,
            data.bytesSync - data.bytesAnalyticsSync,
            data.eventCount - data.eventAnalyticsCount
        )

        saveRaw(data)
    }
}
