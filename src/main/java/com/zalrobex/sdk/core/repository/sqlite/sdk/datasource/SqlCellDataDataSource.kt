/*
 * Stores cell measurements aggregated per time bucket and granularity for each subscription. A
 * caller looks up the row for a bucket with getCellData, builds one with createCellData if none is
 * found, and writes changes through update. getData and deleteData then read and remove rows in
 * batches by aggregation time. Failed queries return null or an empty list.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.CellDataEntity
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CellDataRepository
import com.zalrobex.weplansdk.CellSnapshot
import com.zalrobex.weplansdk.SdkSubscription

import java.sql.SQLException

internal class SqlCellDataDataSource(
    context: Context
) : SdkDataOrmLiteBasicDataSource<CellDataEntity>(context, CellDataEntity::class.java),
    CellDataRepository {

    override fun createCellData(
        cellSnapshot: CellSnapshot,
        dateTime: WeplanDate,
        granularity: Int,
        sdkSubscription: SdkSubscription
    ): CellDataEntity {
        // Aggregation info, common subscription info and snapshot fields are set in turn on a new
        // unsaved entity; storing it is left to update.
        return CellDataEntity().apply {
            setAggregationInfo(dateTime, granularity)
            setCommonInfo(sdkSubscription.subscriptionId, cellSnapshot)
            setCustomData(cellSnapshot)
        }
    }

    override fun getCellData(
        timestamp: Long,
        granularity: Int,
        cellSnapshot: CellSnapshot,
        sdkSubscription: SdkSubscription
    ): CellDataEntity? {
        // A row matches only if subscription, aggregation timestamp, granularity and snapshot key
        // all agree, so the same cell in another bucket or granularity is a separate row.
        return try {
            // Only rows stored with sdk version 396 are matched
            dao
                .queryBuilder()
                .where()
                .eq("subscription_id", sdkSubscription.subscriptionId)
                .and()
                .eq("sdk_version", 396)
                .and()
                .eq("aggregation_timestamp", timestamp)
                .and()
                .eq("granularity", granularity)
                .and()
                .eq("key", cellSnapshot.key)
                .queryForFirst()
        } catch (ex: SQLException) {
            null
        }
    }

    override fun update(cellData: CellDataEntity) {
        saveRaw(cellData)
    }

    override fun deleteData(data: List<CellDataEntity>): Int {
        return deleteBatch(data.map { it.id })
    }

    /**
     * Filters on aggregation_timestamp, inclusive at both ends, and returns at most limit rows in
     * _id order.
     */
    override fun getData(startMillis: Long, endMillis: Long, limit: Long): List<CellDataEntity> {
        return try {
            dao.queryBuilder()
                .limit(limit)
                .orderBy("_id", true)
                .where()
                .between("aggregation_timestamp", startMillis, endMillis)
                .query()
        } catch (ex: SQLException) {
            emptyList()
        }
    }
}
