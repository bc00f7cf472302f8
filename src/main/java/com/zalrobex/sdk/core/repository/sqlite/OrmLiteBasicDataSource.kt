/*
 * Generic ORMLite-backed storage for one entity class, implementing BasicDataSource through an
 * Int-keyed RuntimeExceptionDao built from the given helper when the object is constructed. Saves,
 * reads, table clears and deletes all go through that dao or TableUtils. Most methods catch their
 * exceptions and return quietly, so callers see failures only as missing data or as -1 from
 * deleteBatch.
 */
package com.zalrobex.sdk.core.repository.sqlite

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

abstract class OrmLiteBasicDataSource<RAW>(val typeParameterClass: Class<RAW>,
                                           private val helper: OrmLiteSqliteOpenHelper)
    : BasicDataSource<RAW> {

    val dao: RuntimeExceptionDao<RAW, Int> = helper.getRuntimeExceptionDao(typeParameterClass)

    override fun saveRaw(data: RAW?) {

        try {
            dao.createOrUpdate(data)
        } catch (e: RuntimeException) {
        }
    }

    override fun saveRawBatch(data: List<RAW>) {

        try {
            // callBatchTasks runs saveAllRaw as one batch, and each item goes through saveRaw, so
            // a row that fails is skipped and the remaining rows are still saved.
            dao.callBatchTasks({ saveAllRaw(data, this) })
        } catch (e: Exception) {
        }
    }

    private fun saveAllRaw(data: List<RAW>,
                           entity: OrmLiteBasicDataSource<RAW>): Void? {
        for (obj in data) {
            entity.saveRaw(obj)
        }
        return null
    }

    override fun getFirst(): RAW? {
        try {
            return dao.queryBuilder().queryForFirst()
        } catch (e: SQLException) {
        }
        return null
    }

    override fun getCount(): Long {
        // Unlike the other methods, exceptions from countOf reach the caller.
        return dao.countOf()
    }

    override fun clear() {
        try {
            TableUtils.clearTable(helper.connectionSource, typeParameterClass)
        } catch (e: SQLException) {
        }
    }

    override fun delete(data: RAW?) {
        data?.let {
            try {
                dao.delete(it)
            } catch (e: Exception) {
            }
        }
    }

    override fun deleteBatch(ids: List<Int>): Int {
        return try {
            // Returns the number of rows deleted, or -1 when the delete throws.
            dao.deleteIds(ids)
        } catch (e: Exception) {
            -1
        }
    }

    override fun isEmpty(): Boolean {
        // Reads the first row rather than counting, and a swallowed query error also reports
        // empty.
        return getFirst() == null
    }
}
