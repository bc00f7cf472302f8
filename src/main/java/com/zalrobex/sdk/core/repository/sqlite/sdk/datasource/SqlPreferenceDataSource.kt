/*
 * Stores key-value preferences as SQLite rows, one entity per key, with each value kept as text.
 * Every read and write runs its database call through doAsync and blocks the calling thread on a
 * latch for at most three seconds, so the public getters and setters act synchronously. A write
 * first loads the row for the key, or a fresh default, then replaces its value with the input's
 * string form and saves it. A read converts that string back to the requested type.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkPreferenceEntity
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.LocalPreferences
import java.sql.SQLException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SqlPreferenceDataSource(context: Context) : SdkDataOrmLiteBasicDataSource<SdkPreferenceEntity>(context, SdkPreferenceEntity::class.java),
    LocalPreferences {

    /**
     * Builds an unsaved entity for the key; it is used when no row exists, the query fails or the
     * wait runs out.
     */
    private fun createDefault(key: String): SdkPreferenceEntity {
        return SdkPreferenceEntity().invoke(key)
    }

    private fun saveSync(entity: SdkPreferenceEntity) {
        val countDownLatch = CountDownLatch(1)
        doAsync {
            saveRaw(entity)
            countDownLatch.countDown()
        }

        // Waits for the background save, at most 3 seconds
        try {
            countDownLatch.await(3, TimeUnit.SECONDS)
        } catch (ie: InterruptedException) {
            // Restores the interrupt flag so callers further up still see the interruption; the
            // method then returns without knowing whether the save finished.
            Thread.currentThread().interrupt()
        }
    }

    private fun savePreference(key: String, value: Any) {
        val preference = getPreference(key)
        // Booleans and longs are stored as their toString text, e.g. true becomes "true" and 42L
        // becomes "42".
        preference.update(value.toString())
        saveSync(preference)
    }

    private fun getPreference(key: String): SdkPreferenceEntity {
        var entity: SdkPreferenceEntity? = null
        val countDownLatch = CountDownLatch(1)
        doAsync {
            try {
                entity = dao.queryBuilder().where().eq("key", key).queryForFirst() ?: createDefault(key)
            } catch (ex: SQLException) {
                //Do nothing
            }
            countDownLatch.countDown()
        }

        // Waits for the background query, at most 3 seconds
        try {
            countDownLatch.await(3, TimeUnit.SECONDS)
        } catch (ie: InterruptedException) {
            Thread.currentThread().interrupt()
        }

        // Null here means no row came back within the wait or the query threw, so a default entity
        // with no stored value is returned instead.
        return entity ?: createDefault(key)
    }

    override fun getBooleanPreference(key: String, default: Boolean): Boolean {
        // toBoolean gives true only for "true", ignoring case; any other stored text gives false,
        // and the default applies only when no value is stored at all.
        return getPreference(key).value?.toBoolean() ?: default
    }

    override fun getLongPreference(key: String, default: Long): Long {
        return getPreference(key).value?.toLong() ?: default
    }

    override fun getStringPreference(key: String, default: String): String {
        return getPreference(key).value ?: default
    }

    override fun saveBooleanPreference(key: String, value: Boolean) {
        savePreference(key, value)
    }

    override fun saveLongPreference(key: String, value: Long) {
        savePreference(key, value)
    }

    override fun saveStringPreference(key: String, value: String) {
        savePreference(key, value)
    }

}
