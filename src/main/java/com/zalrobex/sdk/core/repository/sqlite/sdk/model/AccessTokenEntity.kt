/*
 * Maps one row of the access_token table through ORMLite and exposes it as an AuthToken. Invoking
 * the entity with an AccountInfoEntity links it to that account row and returns the same instance,
 * so it can be chained while an entity is built. The expiry is stored as epoch milliseconds and
 * turned back into a WeplanDate on each read.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AuthToken
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "access_token")
@Deprecated("Not used anymore")
internal class AccessTokenEntity: AuthToken, (AccountInfoEntity) -> AccessTokenEntity {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private var id = 0

    /**
     * Because foreign = true, ORMLite stores only the account's id here, and the column is
     * non-null, so the account has to be set through invoke before the row is written.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = "id_account_info")
    private var accountInfo: AccountInfoEntity? = null

    @DatabaseField(columnName = "token")
    private var token: String? = null

    @DatabaseField(columnName = "refresh_token")
    override var refreshToken: String? = null
        private set

    @DatabaseField(columnName = "type")
    private var type: String? = null

    /**
     * Stays 0 until set, so an unset entity reports an expiry at the epoch.
     */
    @DatabaseField(columnName = "expire_time")
    private var expireTimeInMillis: Long = 0

    override fun invoke(accountInfo: AccountInfoEntity) = apply {
        this.accountInfo  = accountInfo
    }

    override fun getExpireTime(): WeplanDate {
        return WeplanDate(expireTimeInMillis)
    }
}
