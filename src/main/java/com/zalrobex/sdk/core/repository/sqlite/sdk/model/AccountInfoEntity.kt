/*
 * Maps one row of the account_info table through ORMLite and serves as both AccountInfo and
 * AccountExtra. The two invoke overloads fill either the credentials and creation time or only the
 * creation time, and both return the same instance for chaining. applyExtra then copies the linked
 * ids and the opt-in flag from any other AccountExtra. The creation date is kept as epoch
 * milliseconds and rebuilt on every read of creationDate.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AccountExtra
import com.zalrobex.weplansdk.AccountInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "account_info")
@Deprecated("Mot used anymore")
internal class AccountInfoEntity: AccountInfo, AccountExtra,
    (String, String, WeplanDate) -> AccountInfoEntity,
    (WeplanDate) -> AccountInfoEntity {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private var id = 0

    @DatabaseField(columnName = "username")
    override var username: String? = null
        private set

    @DatabaseField(columnName = "password")
    override var password: String? = null
        private set

    @DatabaseField(columnName = "creation_timestamp")
    private var creationTimestamp: Long = 0

    @DatabaseField(columnName = "id_weplan_account")
    override var weplanAccountId: Int = 0
        private set

    @DatabaseField(columnName = "id_relation_line_plan")
    override var relationLinePlanId: Int = 0
        private set

    @DatabaseField(columnName = "id_relation_weplan_device")
    override var relationWeplanDeviceId: Int = 0
        private set

    /**
     * Starts as true and keeps that value until applyExtra copies the flag from another source.
     */
    @DatabaseField(columnName = "opt_in")
    override var isOptIn: Boolean = true
        private set

    override val creationDate: WeplanDate
        get() = WeplanDate(creationTimestamp)

    /**
     * Changes only the timestamp and leaves username and password as they were.
     */
    override fun invoke(date: WeplanDate): AccountInfoEntity {
        this.creationTimestamp = date.millis
        return this
    }

    override fun invoke(username: String, password: String, creationDate: WeplanDate): AccountInfoEntity {
        this.username = username
        this.password = password
        this.creationTimestamp = creationDate.millis
        return this
    }

    /**
     * Overwrites the four fields in place. Nothing is saved here, so the row stays unchanged until
     * the entity is persisted.
     */
    fun applyExtra(accountExtra: AccountExtra) {
        weplanAccountId = accountExtra.weplanAccountId
        relationLinePlanId = accountExtra.relationLinePlanId
        relationWeplanDeviceId = accountExtra.relationWeplanDeviceId
        isOptIn = accountExtra.isOptIn
    }

    /**
     * Calls the AccountExtra implementation explicitly, so that interface's rule decides validity
     * for this entity.
     */
    override val isValid: Boolean get() = super<AccountExtra>.isValid
}
