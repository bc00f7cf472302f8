/*
 * Adapts a migrated account's stored values to SdkAccountInfo: the creation millis are wrapped in
 * a WeplanDate, and the numeric account and plan ids are returned as decimal strings.
 */
package com.zalrobex.sdk.core.database.sdk.changes

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.SdkAccountInfo

class MigratedAccount(
    private val creationMillis: Long,
    private val accountId: Int,
    private val planId: Int
) : SdkAccountInfo {

    override fun getCreationDate(): WeplanDate = WeplanDate(creationMillis)

    override fun getRelationLinePlanId(): String  = planId.toString()

    override fun getWeplanAccountId(): String = accountId.toString()

}
