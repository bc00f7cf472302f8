/*
 * Keeps a SQLite store of Wi-Fi provider records that can be looked up by BSSID or by private IP.
 * Lookups return the newest matching row by sorting on _id descending. Every database error is
 * swallowed, so a failure yields null, an empty list or no effect. Records carrying the fixed
 * BSSID value 02:00:00:00:00:00 are found by private IP instead, and they are the only records
 * that expiry removes.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WifiProviderEntity
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.WifiProvider
import com.zalrobex.weplansdk.WifiProviderRepository
import java.sql.SQLException

internal class SqliteWifiProviderDataSource(context: Context) : SdkDataOrmLiteBasicDataSource<WifiProviderEntity>(context, WifiProviderEntity::class.java),
    WifiProviderRepository {

    override fun deleteAll() {
        try {
            // A delete builder with no where clause removes every row.
            dao.deleteBuilder().delete()
        } catch (ex: SQLException) {
            //Do nothing
        }
    }

    override fun deleteExpired() {
        try {
            // Only rows with the fixed BSSID whose expires_at is earlier than now are removed;
            // rows with any other BSSID stay regardless of their expiry.
            dao.deleteBuilder().run {
                where().eq("wifi_bssid", "02:00:00:00:00:00")
                    .and()
                    .lt("expires_at", WeplanDateUtils.nowMillis())
                delete()
            }
        } catch (ex: SQLException){
            //Do nothing
        }
    }

    fun getAll(): List<WifiProvider> {
        return try {
            dao.run {
                queryBuilder()
                    .orderBy("_id", false)
                    .query()
            }
        } catch (ex: SQLException) {
            emptyList()
        }
    }

    /**
     * If several rows share the BSSID, the one with the highest _id is returned.
     */
    override fun getByBssid(bssid: String): WifiProvider? {
        return try {
            dao.run {
                queryBuilder()
                    .orderBy("_id", false)
                    .where().eq("wifi_bssid", bssid)
                    .queryForFirst()
            }
        } catch (ex: SQLException) {
            null
        }
    }

    override fun getUnknownWifiProviderByIp(ip: String): WifiProvider? {
        return try {
            dao.run {
                queryBuilder()
                    .orderBy("_id", false)
                    .where().eq("private_ip", ip)
                    .and()
                    .eq("wifi_bssid", "02:00:00:00:00:00")
                    .queryForFirst()
            }
        } catch (ex: SQLException) {
            null
        }
    }

    override fun save(data: WifiProvider) {
        val entity = WifiProviderEntity().invoke(data)
        saveRaw(entity)
    }
}
