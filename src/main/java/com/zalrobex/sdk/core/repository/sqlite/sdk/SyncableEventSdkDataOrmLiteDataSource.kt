/*
 * Persists syncable events by turning each snapshot into a new entity row, reusing the table
 * queries of the parent data source.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.weplansdk.SdkSubscription
import com.zalrobex.weplansdk.SyncableEventRepository
import com.zalrobex.weplansdk.SyncableInfo

abstract class SyncableEventSdkDataOrmLiteDataSource<RAW: SyncableEntity<SNAPSHOT>, SNAPSHOT: SyncableInfo>(
    context: Context,
    private val createModelInstance: () -> RAW
) : SyncableSdkDataOrmLiteDataSource<RAW, SNAPSHOT>(context, createModelInstance().javaClass), SyncableEventRepository<SNAPSHOT> {

    override fun save(snapshot: SNAPSHOT, sdkSubscription: SdkSubscription) {
        // Each call builds a new instance, so no entity object is shared between saves; the same
        // factory also gave the parent its table class at construction.
        createModelInstance().run {
            this.setCommonInfo(sdkSubscription.subscriptionId, snapshot)
            this.setCustomData(snapshot)
            saveRaw(this)
        }
    }

}
