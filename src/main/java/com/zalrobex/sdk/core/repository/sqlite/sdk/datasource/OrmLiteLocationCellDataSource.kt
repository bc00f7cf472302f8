/*
 * Finds the most recent location-cell row for one subscription, cell and geohash within a time
 * window, on top of the LocationCell syncable event source.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity
import com.zalrobex.weplansdk.SdkSubscription

import java.sql.SQLException

internal class OrmLiteLocationCellDataSource(context: Context)
    : SyncableEventDataSource.LocationCell(context) {

    override fun getLatest(
        sdkSubscription: SdkSubscription,
        startMillis: Long,
        endMillis: Long,
        cellId: Long,
        geohash: String
    ): LocationCellEntity? {
        // Ordering by timestamp descending with limit 1 picks the newest match; window bounds are
        // inclusive, and no match or an SQLException gives null.
        return try {
            dao.queryBuilder()
                .limit(1L)
                .orderBy("timestamp", false)
                .where()
                .between("timestamp", startMillis, endMillis)
                .and()
                .eq("subscription_id", sdkSubscription.subscriptionId)
                .and()
                .eq("cell_id", cellId)
                .and()
                .eq("geohash", geohash)
                .query()
                .firstOrNull()
        } catch (ex: SQLException) {
            null
        }
    }
}
