/*
 * Persists the SDK configuration in SQLite: save turns a config into an entity through create and
 * stores it, and get returns the first stored row, which may be null.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkConfigEntity
import com.zalrobex.weplansdk.SdkConfig
import com.zalrobex.weplansdk.SdkConfigRepository

class SqlSdkConfigDataSource(context: Context): SdkDataOrmLiteBasicDataSource<SdkConfigEntity>(context, SdkConfigEntity::class.java),
    SdkConfigRepository {

    override fun create(config: SdkConfig): SdkConfigEntity {
        return SdkConfigEntity().invoke(config)
    }

    override fun get(): SdkConfigEntity? {
        return this.getFirst()
    }

    override fun save(config: SdkConfig) {
        this.saveRaw(create(config))
    }

}
