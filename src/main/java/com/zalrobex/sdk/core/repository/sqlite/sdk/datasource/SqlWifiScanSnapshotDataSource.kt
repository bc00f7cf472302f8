/*
 * Stores Wi-Fi scan snapshots in SQLite, each tagged with the id of the subscription it was taken
 * under, and reads them back by time range or as the newest one. Queries catch SQLException and
 * return null or an empty list instead of throwing. Deletion works by row id, either from a given
 * id list or from the ids of entities already loaded.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.ScanWifiSnapshotEntity
import com.zalrobex.weplansdk.SdkSubscription
import com.zalrobex.weplansdk.WifiScan
import com.zalrobex.weplansdk.WifiScanSnapshotRepository
import java.sql.SQLException

internal class SqlWifiScanSnapshotDataSource(context: Context) :
    SdkDataOrmLiteBasicDataSource<ScanWifiSnapshotEntity>(context, ScanWifiSnapshotEntity::class.java),
    WifiScanSnapshotRepository {

    override fun getLast(): ScanWifiSnapshotEntity? {
        return try {
            // Sorting by timestamp descending and limiting to one row picks the newest snapshot;
            // an empty table gives null.
            dao.queryBuilder().limit(1).orderBy("timestamp", false).query().let {
                return when {
                    it.isNullOrEmpty() -> null
                    else -> it[0]
                }
            }
        } catch (ex: SQLException) {
            null
        }
    }

    override fun deleteById(idList: List<Int>): Int {
        return deleteBatch(idList)
    }

    override fun deleteData(data: List<ScanWifiSnapshotEntity>): Int {
        var deletedRows = 0
        val idList = arrayListOf<Int>()

        data.forEach {
            idList.add(it.id)
        }

        // All ids go into one deleteBatch call; an empty data list passes an empty id list.
        deletedRows += deleteBatch(idList)

        return deletedRows
    }

    override fun getData(startMillis: Long, endMillis: Long, limit: Long): List<ScanWifiSnapshotEntity> {
        return try {
            dao.run {
                // Returns at most limit rows whose timestamp lies between startMillis and
                // endMillis, both ends included, in ascending _id order.
                queryBuilder()
                    .limit(limit)
                    .orderBy("_id", true)
                    .where().between("timestamp", startMillis, endMillis)
                    .query()
            }
        } catch (ex: SQLException) {
            emptyList()
        }
    }

    override fun save(scanWifiSnapshot: WifiScan, sdkSubscription: SdkSubscription) {
        // The entity is built from the subscription's id together with the scan.
        val entity = ScanWifiSnapshotEntity().invoke(sdkSubscription.subscriptionId, scanWifiSnapshot)
        saveRaw(entity)
    }
}
