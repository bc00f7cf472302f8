/*
 * Maps an auth token to the ORMLite access_token table and exposes its stored expiry and refresh
 * token through AuthToken. Calling the instance as a function with an AccountInfo attaches that
 * account as the foreign row and returns the same object for chaining.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AuthToken
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "access_token")
internal class AccessToken : AuthToken, (AccountInfo) -> AccessToken {

    @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
    private var id: Int = 0

    @DatabaseField(columnName = "token")
    private var token: String? = null

    @DatabaseField(columnName = "expire_time")
    private var expireTimeInMillis: Long = 0L

    @DatabaseField(columnName = "type")
    private var type: String? = null

    @DatabaseField(columnName = "refresh_token")
    private var refreshTokenValue: String? = null

    /**
     * With canBeNull = false, ORMLite rejects saving the row until an account has been attached
     * through invoke.
     */
    @DatabaseField(columnName = "id_account_info", foreign = true, canBeNull = false)
    private var accountInfo: AccountInfo? = null

    /**
     * Builds a new WeplanDate from the stored millis on each read, so an unset row yields
     * WeplanDate(0).
     */
    override val expireTime: WeplanDate
        get() = WeplanDate(expireTimeInMillis)

    override val refreshToken: String?
        get() = refreshTokenValue

    override fun invoke(accountInfo: AccountInfo): AccessToken {
        this.accountInfo = accountInfo
        return this
    }
}
