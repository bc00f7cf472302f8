/*
 * Reads the newest ping row by timestamp, returning null when the table is empty or the query
 * throws an SQLException.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity

import java.sql.SQLException

internal class OrmLitePingDataSource(context: Context)
    : SyncableEventDataSource.Ping(context){

    override fun getLast(): PingEntity? = try {
        dao.queryBuilder()
            .limit(1L)
            .orderBy("timestamp", false)
            .query()
            .firstOrNull()
    } catch (ex: SQLException) {
        null
    }

}
