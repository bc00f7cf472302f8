/*
 * Keeps SIM subscription rows. The two update methods mutate the entity that is passed in, then
 * write it with saveRaw. create combines an AccountRecord and SdkAccountInfo into a SimParsed
 * view, applies it to a new SdkSimEntity, and saves the result. getSimSubscriptionList reads every
 * row.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.SdkSimEntity
import com.zalrobex.weplansdk.AccountRecord
import com.zalrobex.weplansdk.Coverage
import com.zalrobex.weplansdk.SdkAccountInfo
import com.zalrobex.weplansdk.SimDataSource
import com.zalrobex.weplansdk.SimDetails
import com.zalrobex.weplansdk.SimInfo
import com.zalrobex.weplansdk.SubscriptionCoverageInfo

class SqlSdkSimDataSource(
    context: Context
) : UserOrmLiteBasicDataSource<SdkSimEntity>(context, SdkSimEntity::class.java),
    SimDataSource {

    override fun updateSubscriptionCoverage(
        sim: SdkSimEntity,
        subscriptionCoverageInfo: SubscriptionCoverageInfo
    ) {
        sim.updateSubscriptionCoverageInfo(subscriptionCoverageInfo)
        saveRaw(sim)
    }

    override fun updateSubscriptionId(sim: SdkSimEntity, subscriptionId: Int) {
        sim.updateSubscriptionId(subscriptionId)
        saveRaw(sim)
    }

    override fun create(
        phoneSimSubscription: AccountRecord,
        accountExtraData: SdkAccountInfo
    ) {
        // This calls the entity's invoke operator with the parsed view, and run then saves
        // whatever that call returns.
        SdkSimEntity()(SimParsed(phoneSimSubscription, accountExtraData)).run {
            saveRaw(this)
        }
    }

    /**
     * Any query exception is swallowed, so callers see an empty list both when there are no rows
     * and when the read fails.
     */
    override fun getSimSubscriptionList(): List<SdkSimEntity> {
        return try {
            dao.queryBuilder().query()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Acts as an adapter. SIM identity fields come from the account record, every SdkAccountInfo
     * member is delegated to accountExtraData, and coverage is fixed.
     */
    private class SimParsed(
        private val phoneSimSubscription: AccountRecord,
        private val accountExtraData: SdkAccountInfo
    ) : SimDetails, SdkAccountInfo by accountExtraData, SimInfo {

        /**
         * Coverage is not known at creation time, so both coverages report COVERAGE_UNKNOWN until
         * updateSubscriptionCoverage stores real values.
         */
        override val networkCoverage: Coverage
            get() = Coverage.COVERAGE_UNKNOWN

        override val cellCoverage: Coverage
            get() = Coverage.COVERAGE_UNKNOWN

        override val simId: String
            get() = phoneSimSubscription.simId

        override val carrierName: String
            get() = phoneSimSubscription.carrierName

        override val mcc: Int
            get() = phoneSimSubscription.mcc

        override val mnc: Int
            get() = phoneSimSubscription.mnc
        override val displayName: String
            get() = phoneSimSubscription.displayName

        override val countryIso: String
            get() = phoneSimSubscription.countryIso

        override val subscriptionId: Int
            get() = phoneSimSubscription.subscriptionId
    }
}
