/*
 * Persists temporal ids tied to an rlp id. save copies the rlp id, ulid and creation time from a
 * TemporalIdInfo into a new entity and writes it. The reads return either all rows or only the
 * rows matching one rlp id, and an empty list on failure. deleteData removes entities by
 * collecting their ids for a single batch delete.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.TemporalIdEntity
import com.zalrobex.weplansdk.TemporalIdDataSource
import com.zalrobex.weplansdk.TemporalIdInfo

class SqlTemporalIdDataSource(
    context: Context
) : UserOrmLiteBasicDataSource<TemporalIdEntity>(context, TemporalIdEntity::class.java),
    TemporalIdDataSource {

    override fun deleteData(elements: List<TemporalIdEntity>) {
        // The list is sized to the element count, and ids are gathered in the same order as the
        // elements.
        val list = ArrayList<Int>(elements.size)
        elements.forEach {
            list.add(it.id)
        }
        deleteBatch(list)
    }

    override fun getAll(): List<TemporalIdEntity> {
        return try {
            dao.queryForAll()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Only this query is synchronized on the data source; the other methods are not.
     */
    @Synchronized
    override fun getAllByRlp(rlpId: String): List<TemporalIdEntity> {
        return try {
            // The filter uses the literal column name "rlp_id", so that name must match the column
            // that stores idRlp.
            dao.queryBuilder().where().eq("rlp_id", rlpId).query()
        } catch (e: Exception) {
            emptyList()
        }
    }

    override fun save(temporalIdInfo: TemporalIdInfo) {

        TemporalIdEntity()
            .apply {
                this.idRlp = temporalIdInfo.rlpId
                this.ulid = temporalIdInfo.id
                // The creation time is stored as the date's millis Long value.
                this.creationTimestamp = temporalIdInfo.creationDate.millis
            }
            .run { saveRaw(this) }
    }
}
