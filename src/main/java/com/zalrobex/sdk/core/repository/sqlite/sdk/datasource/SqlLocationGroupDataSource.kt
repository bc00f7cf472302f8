/*
 * Persists location groups per subscription and reads them back by start timestamp. Rows are
 * removed either from an id list or from an entity list, both through deleteBatch.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationGroupEntity
import com.zalrobex.weplansdk.LocationGroup
import com.zalrobex.weplansdk.LocationGroupRepository
import com.zalrobex.weplansdk.SdkSubscription

import java.sql.SQLException

internal class SqlLocationGroupDataSource(
    context: Context
) : SdkDataOrmLiteBasicDataSource<LocationGroupEntity>(context, LocationGroupEntity::class.java),
    LocationGroupRepository {

    override fun save(locationGroup: LocationGroup, sdkSubscription: SdkSubscription) {
        // The entity's invoke operator fills it with the subscription id and group before saveRaw
        // stores it.
        saveRaw(LocationGroupEntity().invoke(sdkSubscription.subscriptionId, locationGroup))
    }

    /**
     * Newest is decided by timestamp_start, descending, one row; null on an empty table or an
     * SQLException.
     */
    override fun getLast(): LocationGroupEntity? = try {
        dao.queryBuilder()
            .limit(1L)
            .orderBy("timestamp_start", false)
            .query().firstOrNull()
    } catch (ex: SQLException) {
        null
    }

    override fun deleteById(idList: List<Int>): Int {
        return deleteBatch(idList)
    }

    override fun deleteData(data: List<LocationGroupEntity>): Int {
        return deleteBatch(data.map { it.id })
    }

    /**
     * The window applies to timestamp_start, inclusive at both ends, with at most limit rows in
     * _id order.
     */
    override fun getData(startMillis: Long, endMillis: Long, limit: Long): List<LocationGroupEntity> {
        return try {
            dao.queryBuilder()
                .limit(limit)
                .orderBy("_id", true)
                .where()
                .between("timestamp_start", startMillis, endMillis)
                .query()
        } catch (ex: SQLException) {
            emptyList()
        }
    }
}
