/*
 * Opinion-score access for one entity class through an ORMLite RuntimeExceptionDao created from
 * the helper at construction. Rows are found by the hostTestId column and saved with
 * createOrUpdate.
 */
package com.zalrobex.sdk.core.repository.sqlite.score.datasource

import com.zalrobex.weplansdk.KpiSyncable
import com.zalrobex.weplansdk.OpinionScoreDataSource
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.RuntimeExceptionDao

abstract class DefaultOpinionScoreDataSource<RAW : KpiSyncable>(
    val typeParameterClass: Class<RAW>,
    private val helper: OrmLiteSqliteOpenHelper
)
    : OpinionScoreDataSource<RAW> {

    companion object

    val dao: RuntimeExceptionDao<RAW, Int> = helper.getRuntimeExceptionDao(typeParameterClass)

    override fun getByHostId(hostId: String): RAW? {
        try {
            return dao.queryBuilder().where().eq("hostTestId", hostId).queryForFirst()
        } catch (e: Exception) {
            // A failed lookup is reported the same way as no match.
            return null
        }
    }

    override fun update(score: RAW) {
        try {
            dao.createOrUpdate(score)
        } catch (e: Exception) {
        }
    }

}
