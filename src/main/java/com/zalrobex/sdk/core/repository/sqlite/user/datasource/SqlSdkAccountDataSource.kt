/*
 * Reads and writes the SDK account row. get returns the first stored entity, and save fills a new
 * entity from the data before writing it.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.AccountInfoEntity
import com.zalrobex.weplansdk.AccountDataSource
import com.zalrobex.weplansdk.BasicSdkAccount

class SqlSdkAccountDataSource(
    context: Context
) : UserOrmLiteBasicDataSource<AccountInfoEntity>(context, AccountInfoEntity::class.java),
    AccountDataSource {

    override fun get(): BasicSdkAccount? = getFirst()

    override fun save(data: BasicSdkAccount) {
        // ORMLite createOrUpdate matches rows by id, so this fresh entity replaces an existing row
        // only if update sets that id.
        AccountInfoEntity().let {
            it.update(data)
            dao.createOrUpdate(it)
        }
    }

}
