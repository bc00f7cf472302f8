/*
 * Adds timestamp-based reads and batch deletes to the generic OrmLite data source for syncable
 * tables. Query failures come back as null or an empty list instead of being thrown.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.weplansdk.SyncableInfo
import com.zalrobex.weplansdk.SyncableRepository

import java.sql.SQLException

abstract class SyncableSdkDataOrmLiteDataSource<RAW: SyncableEntity<SNAPSHOT>, SNAPSHOT: SyncableInfo>(
    context: Context,
    classType: Class<RAW>
) : SdkDataOrmLiteBasicDataSource<RAW>(context, classType), SyncableRepository<RAW, SNAPSHOT> {

    /**
     * Sorting by timestamp descending with limit 1 picks the newest row; an empty table or an
     * SQLException gives null.
     */
    override fun getLast(): RAW? = try {
        dao.queryBuilder()
            .limit(1L)
            .orderBy("timestamp", false)
            .query()
            .firstOrNull()
    } catch (ex: SQLException) {
        null
    }

    override fun deleteData(data: List<RAW>): Int {
        return deleteBatch(data.map { it.rowId })
    }

    /**
     * Both bounds are inclusive under BETWEEN, and at most limit rows come back in _id order.
     */
    override fun getData(startMillis: Long, endMillis: Long, limit: Long): List<RAW> {
        return try {
            dao.queryBuilder()
                .limit(limit)
                .orderBy("_id", true)
                .where()
                .between("timestamp", startMillis, endMillis)
                .query()
        } catch (ex: SQLException) {
            emptyList()
        }
    }
}
