/*
 * Persists account data in the ORMLite account_info table and serves it through several SDK
 * interfaces: credentials, backend ids, opt-in flag and creation date. Properties are read-only
 * from outside and change only through the two invoke overloads and the three update methods, each
 * copying fields from another source into this same instance. The invoke overloads return this, so
 * a new row can be created and filled in one expression.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AccountExtra
import com.zalrobex.weplansdk.SdkAccount
import com.zalrobex.weplansdk.WeplanAccount
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "account_info")
internal class AccountInfo: com.zalrobex.weplansdk.AccountInfo, AccountExtra, WeplanAccount, (String, String, WeplanDate) -> AccountInfo, (WeplanDate) -> AccountInfo {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private var id: Int = 0

    /**
     * Private setters mean callers can change these columns only through invoke or the update
     * methods.
     */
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
     * New rows start opted in until an AccountExtra or SdkAccount supplies another value.
     */
    @DatabaseField(columnName = "opt_in")
    override var isOptIn: Boolean = true
        private set

    override val creationDate: WeplanDate
        get() = WeplanDate(creationTimestamp)

    @Deprecated(message = "Do not use. Only remains for database migration retrocompatibility")
    override fun invoke(username: String, password: String, creationDate: WeplanDate): AccountInfo {
        this.username = username
        this.password = password
        this.creationTimestamp = creationDate.millis
        return this
    }

    /**
     * Sets only the creation time; credentials, ids and opt-in keep their current values.
     */
    override fun invoke(date: WeplanDate): AccountInfo {
        this.creationTimestamp = date.millis
        return this
    }

    /**
     * Copies all four extra fields, opt-in included, with no check on the incoming values.
     */
    fun updateAccountExtra(accountExtra: AccountExtra) {
        this.weplanAccountId = accountExtra.weplanAccountId
        this.relationLinePlanId = accountExtra.relationLinePlanId
        this.relationWeplanDeviceId = accountExtra.relationWeplanDeviceId
        this.isOptIn = accountExtra.isOptIn
    }

    fun updateCredentials(accountInfo: com.zalrobex.weplansdk.AccountInfo) {
        this.username = accountInfo.username
        this.password = accountInfo.password
    }

    /**
     * Only the first active subscription is used; with an empty list the line plan and device ids
     * keep their previous values rather than being reset to zero.
     */
    fun updateFromSdkAccount(sdkAccount: SdkAccount) {
        this.isOptIn = sdkAccount.isOptIn
        this.weplanAccountId = sdkAccount.weplanAccountId
        val sdkSubscription = sdkAccount.getActiveSdkSubscriptionList().firstOrNull()

        sdkSubscription?.run {
            // The qualified this is needed because inside run the bare property names resolve to
            // the subscription.
            this@AccountInfo.relationLinePlanId = this.relationLinePlanId
            this@AccountInfo.relationWeplanDeviceId = this.relationWeplanDeviceId
        }
    }

    /**
     * The super qualifier picks AccountExtra's implementation among the several interfaces this
     * class implements.
     */
    override fun isValid(): Boolean = super<AccountExtra>.isValid()

    override fun hasValidWeplanAccount(): Boolean = super<WeplanAccount>.hasValidWeplanAccount()
}
