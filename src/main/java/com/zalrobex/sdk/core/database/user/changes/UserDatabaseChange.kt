/*
 * Holds the schema migrations for the user database. Each UserDatabaseChange subclass is one step
 * whose execute() applies it, and the Factory picks the step for a given version number. The
 * sealed base keeps the ORMLite connection source and offers helpers to create tables, probe for
 * columns and get DAOs. ColumnChange builds on these to add integer columns only when they are
 * missing. The copying steps read old rows through raw SQLiteDatabase cursors and write new ones
 * through ORMLite DAOs. Most SQL failures are caught and ignored, so a step that partly fails
 * still returns normally.
 */
package com.zalrobex.sdk.core.database.user.changes

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zalrobex.sdk.core.database.user.UserDatabaseHelper
import com.zalrobex.sdk.core.repository.sqlite.user.model.AccountInfoEntity
import com.zalrobex.sdk.core.repository.sqlite.user.model.SdkSimEntity
import com.zalrobex.sdk.core.repository.sqlite.user.model.TemporalIdEntity
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.BasicSdkAccount
import com.zalrobex.weplansdk.Coverage
import com.zalrobex.weplansdk.DatabaseChange
import com.zalrobex.weplansdk.RepositoryProvider
import com.zalrobex.weplansdk.SdkAccountInfo
import com.zalrobex.weplansdk.SimInfo
import com.zalrobex.weplansdk.TableNames
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTable
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

/**
 * Every helper below goes through this connection source. A step that also needs the raw
 * SQLiteDatabase receives it in its own constructor.
 */
internal sealed class UserDatabaseChange(private val connectionSource: ConnectionSource) :
    DatabaseChange {

    /**
     * Stores one account record outside any version step. The numeric ids become strings on an
     * anonymous SdkAccountInfo, which is applied to a fresh AccountInfoEntity along with the
     * creation date.
     */
    class AccountInfoWriter(private val context: Context) {
        fun save(creation: WeplanDate, accountId: Int, relationPlanId: Int) {
            val accountInfo = object : SdkAccountInfo {
                override val relationLinePlanId: String = relationPlanId.toString()

                override val creationDate: WeplanDate = creation

                override val weplanAccountId: String = accountId.toString()
            }
            val accountInfoEntity = AccountInfoEntity().apply {
                invoke(creation)
                updateExtra(accountInfo)
            }
            // createOrUpdate inserts the entity or updates the row with the same id. The
            // runtime-exception DAO rethrows SQL errors unchecked, so they reach the caller.
            UserDatabaseHelper.getInstance(context).getRuntimeExceptionDao(AccountInfoEntity::class.java).createOrUpdate(accountInfoEntity)
        }
    }

    /**
     * Creating a table that already exists does nothing, and any SQLException is swallowed, so
     * callers cannot tell whether the table now exists.
     */
    fun createTable(clazz: Class<*>) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, clazz)
        } catch (ignored: SQLException) {
        }
    }

    /**
     * LIMIT 0 fetches no rows but still yields the column list, so the check reads no data. A
     * missing table throws, which is reported as false, and the cursor is closed on every path.
     */
    fun columnExists(database: SQLiteDatabase, clazz: Class<*>, field: String): Boolean {
        var cursor: Cursor? = null
        return try {
            cursor = database.rawQuery("SELECT * FROM `${TableNames.getTableName(clazz)}` LIMIT 0", null)
            cursor != null && cursor.getColumnIndex(field) != -1
        } catch (e: Exception) {
            false
        } finally {
            cursor?.close()
        }
    }

    /**
     * Casts the DAO from getDao to BaseDaoImpl for its raw-SQL and batch methods. The cast is
     * unchecked and assumes DaoManager returned such an instance.
     */
    fun <T> getBaseDao(clazz: Class<T>): BaseDaoImpl<T, Any> {
        @Suppress("UNCHECKED_CAST")
        return getDao(clazz) as BaseDaoImpl<T, Any>
    }

    fun <T> getDao(clazz: Class<T>): Dao<T, *> =
        DaoManager.createDao(connectionSource, clazz)

    /**
     * Base for steps that add columns to an existing table. Holding the raw database lets it check
     * for a column before altering, so rerunning a step does not add the same column twice.
     */
    abstract class ColumnChange(connectionSource: ConnectionSource, private val database: SQLiteDatabase)
        : UserDatabaseChange(connectionSource) {

        private fun addColumn(clazz: Class<*>, field: String, type: String, defaultValue: String) {
            // SQLite rejects ADD COLUMN for a name that already exists, so this check is what
            // makes reruns return quietly.
            if (columnExists(database, clazz, field)) return

            // For SdkSimEntity, "subscription_id" and -1 this runs ALTER TABLE <table> ADD COLUMN
            // subscription_id INTEGER DEFAULT -1, and rows already present read the default.
            getBaseDao(clazz).executeRawNoArgs(
                "ALTER TABLE ${TableNames.getTableName(clazz)}" +
                        " ADD COLUMN $field $type ${defaultClause(defaultValue)}"
            )
        }

        protected fun addIntegerColumn(clazz: Class<*>, field: String, value: Int?) {
            // The value is formatted into text before it reaches defaultClause, so a null Int
            // arrives as the text null and yields DEFAULT null rather than an empty clause.
            addColumn(clazz, field, "INTEGER", "$value")
        }

        // Returns an empty string only when called with null or with no argument; addIntegerColumn
        // never does either.
        private fun defaultClause(value: String? = null): String = value?.let { "DEFAULT $value" }
            ?: ""
    }

    /**
     * Both coverage columns start at the numeric value of COVERAGE_UNKNOWN for rows already in the
     * SIM table.
     */
    internal class AddCoverageColumns(connectionSource: ConnectionSource, database: SQLiteDatabase)
        : ColumnChange(connectionSource, database) {

        override fun execute() {
            addIntegerColumn(SdkSimEntity::class.java, "network_coverage", Coverage.COVERAGE_UNKNOWN.getValue())
            addIntegerColumn(SdkSimEntity::class.java, "cell_coverage", Coverage.COVERAGE_UNKNOWN.getValue())
        }
    }

    /**
     * Existing SIM rows get -1 as their subscription id.
     */
    internal class AddSubscriptionIdColumn(connectionSource: ConnectionSource, database: SQLiteDatabase)
        : ColumnChange(connectionSource, database) {

        override fun execute() {
            addIntegerColumn(SdkSimEntity::class.java, "subscription_id", -1)
        }
    }

    /**
     * Only creates the table if it is absent, so earlier data is left as it is.
     */
    internal class CreateTemporalIdTable(connectionSource: ConnectionSource)
        : UserDatabaseChange(connectionSource) {

        override fun execute() {
            createTable(TemporalIdEntity::class.java)
        }
    }

    /**
     * Copies the first row of the legacy account_info table into the SDK repository, after making
     * sure the SIM table exists.
     */
    internal class MigrateAccountInfo(
        private val context: Context,
        private val database: SQLiteDatabase,
        connectionSource: ConnectionSource
    ) : UserDatabaseChange(connectionSource) {

        override fun execute() {
            createTable(SdkSimEntity::class.java)

            val accountInfoEntity = findFirstAccount(database)

            // No account row, an unreadable table or any read error all give null, and then
            // nothing is saved.
            if (accountInfoEntity != null) saveToSdk(accountInfoEntity)
        }

        private fun findFirstAccount(database: SQLiteDatabase): AccountInfoEntity? {
            var cursor: Cursor? = null
            return try {
                cursor = database.rawQuery("SELECT * FROM `account_info` LIMIT 1", null)

                if (cursor == null) return null

                // On an empty table the reads below throw, and the catch turns that into null.
                cursor.moveToFirst()
                // The legacy columns hold the ids as integers; they are turned into strings for
                // SdkAccountInfo below.
                val weplanAccountId = cursor.getInt(cursor.getColumnIndex("id_weplan_account"))
                val relationLinePlanId = cursor.getInt(cursor.getColumnIndex("id_relation_line_plan"))
                val creationTimestamp = cursor.getLong(cursor.getColumnIndex("creation_timestamp"))
                AccountInfoEntity().apply {
                    invoke(WeplanDate(creationTimestamp))
                    updateExtra(object : SdkAccountInfo {
                        override val relationLinePlanId: String = relationLinePlanId.toString()
                        override val weplanAccountId: String = weplanAccountId.toString()
                        override val creationDate: WeplanDate = WeplanDate(creationTimestamp)
                    })
                }
            } catch (e: Exception) {
                null
            } finally {
                cursor?.close()
            }
        }

        /**
         * Gets the repository, passing a factory that wraps this entity, then takes the first
         * stored item. If there is one, it is passed to create together with a new wrapper of the
         * entity; if there is none, nothing happens.
         */
        private fun saveToSdk(entity: AccountInfoEntity) {
            RepositoryProvider.getInstance(context) {
                AccountInfoWrapper(entity)
            }.run {
                getAll().firstOrNull()?.run {
                    create(this, AccountInfoWrapper(entity))
                }
            }
        }

        /**
         * Forwards every BasicSdkAccount member to the wrapped entity. relationLinePlanId is a
         * fixed value that ignores the entity.
         */
        private class AccountInfoWrapper(private val basicSdkAccount: BasicSdkAccount) : BasicSdkAccount by basicSdkAccount, SdkAccountInfo {
            override val relationLinePlanId: String
                get() = ""
        }
    }

    /**
     * Rebuilds the account and SIM tables: each is renamed to <table>_old, the current schema is
     * created, rows are copied across and the old copy is dropped. The user_info and access_token
     * tables are then removed.
     */
    internal class MigrateToV4(private val connectionSource: ConnectionSource,
                               private val database: SQLiteDatabase) : UserDatabaseChange(connectionSource) {

        override fun execute() {
            migrateAccountTable(database)
            migrateSimTable(database)

            try {
                // The true argument tells ORMLite to ignore errors, and the surrounding catch
                // covers anything else, so a missing table does not fail the step.
                TableUtils.dropTable<UserInfo, String>(connectionSource, UserInfo::class.java, true)
            } catch (ignored: Exception) {}

            try {
                TableUtils.dropTable<AccessToken, String>(connectionSource, AccessToken::class.java, true)
            } catch (ignored: Exception) {}
        }

        private fun migrateAccountTable(database: SQLiteDatabase) {
            val tableName = TableNames.getTableName(AccountInfoEntity::class.java)
            val tableNameOld = oldTableName(AccountInfoEntity::class.java)
            // If the rename fails, the old table name is absent and readAccountRows returns an
            // empty list, so the step leaves the new table empty.
            try {
                database.execSQL("ALTER TABLE $tableName RENAME TO $tableNameOld")
            } catch (ignored: Exception) {
            }
            createTable(AccountInfoEntity::class.java)
            val dao = getBaseDao(AccountInfoEntity::class.java)
            // The inserts and the drop run in one ORMLite batch. A row that fails to insert is
            // skipped rather than stopping the copy.
            dao.callBatchTasks {
                for (item in readAccountRows(tableNameOld)) {
                    try {
                        dao.createOrUpdate(item)
                    } catch (ignored: Exception) {
                    }
                }

                try {
                    // The old table is dropped even when some rows were skipped, so those rows are
                    // not kept anywhere.
                    database.execSQL("DROP TABLE $tableNameOld")
                } catch (ignored: Exception) {
                }
            }
        }

        private fun migrateSimTable(database: SQLiteDatabase) {
            val tableName = TableNames.getTableName(SdkSimEntity::class.java)
            val tableNameOld = oldTableName(SdkSimEntity::class.java)
            try {
                database.execSQL("ALTER TABLE $tableName RENAME TO $tableNameOld")
            } catch (ignored: Exception) {
            }
            createTable(SdkSimEntity::class.java)
            val dao = getBaseDao(SdkSimEntity::class.java)
            dao.callBatchTasks {
                // Each SimInfo read from the old table is turned into an entity with
                // SdkSimEntity().invoke before it is stored.
                for (item in readSimRows(tableNameOld)) {
                    try {
                        dao.createOrUpdate(SdkSimEntity().invoke(item))
                    } catch (ignored: Exception) {
                    }
                }

                try {
                    database.execSQL("DROP TABLE $tableNameOld")
                } catch (ignored: Exception) {
                }
            }
        }

        /**
         * Only the account id and the creation date are carried over; a relation plan id in the
         * old row is not read.
         */
        private fun readAccountRows(tableName: String): MutableList<AccountInfoEntity> {
            val ans = mutableListOf<AccountInfoEntity>()
            var cursor: Cursor? = null
            try {
                cursor = database.rawQuery("SELECT * FROM `$tableName`", null)
                // A null cursor or an empty table returns the empty list without entering the
                // loop.
                if (cursor == null || !cursor.moveToFirst()) return ans
                // The isLast check ends the loop after the final row. A row whose read throws is
                // skipped, and an error outside the loop keeps the rows read so far; for example,
                // three rows with the second failing give a list of two.
                do {
                    try {
                        val weplanAccountId =
                            cursor.getString(cursor.getColumnIndex("id_weplan_account"))
                        val creationTimestamp =
                            cursor.getLong(cursor.getColumnIndex("creation_timestamp"))
                        ans.add(
                            AccountInfoEntity().also {
                                it.update(object : BasicSdkAccount {
                                    override val weplanAccountId: String = weplanAccountId
                                    override val creationDate: WeplanDate =
                                        WeplanDate(creationTimestamp)
                                })
                            }
                        )
                    } catch (ignore: Exception) {
                    }
                } while (!cursor.isLast && cursor.moveToNext())
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            return ans
        }

        private fun readSimRows(tableName: String): MutableList<SimInfo> {
            val ans = mutableListOf<SimInfo>()
            var cursor: Cursor? = null
            try {
                cursor = database.rawQuery("SELECT * FROM `$tableName`", null)
                if (cursor == null || !cursor.moveToFirst()) return ans
                do {
                    try {
                        ans.add(readSimInfo(cursor))
                    } catch (ignore: Exception) {
                    }
                } while (!cursor.isLast && cursor.moveToNext())
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            return ans
        }

        /**
         * Reads every column the current SimInfo exposes. A column missing from the old table
         * gives index -1, and if that read throws, readSimRows drops the row.
         */
        private fun readSimInfo(cursor: Cursor): SimInfo {
            val weplanAccountId = cursor.getString(cursor.getColumnIndex("id_weplan_account"))
            val creationTimestamp = cursor.getLong(cursor.getColumnIndex("creation_timestamp"))
            val relationLinePlanId = cursor.getString(cursor.getColumnIndex("id_relation_line_plan"))
            val subscriptionId = cursor.getInt(cursor.getColumnIndex("subscription_id"))
            val countryIso = cursor.getString(cursor.getColumnIndex("country_iso"))
            val mcc = cursor.getInt(cursor.getColumnIndex("mcc"))
            val mnc = cursor.getInt(cursor.getColumnIndex("mnc"))
            val carrierName = cursor.getString(cursor.getColumnIndex("carrier_name"))
            val displayName = cursor.getString(cursor.getColumnIndex("display_name"))
            val networkCoverage = cursor.getInt(cursor.getColumnIndex("network_coverage"))
            val cellCoverage = cursor.getInt(cursor.getColumnIndex("cell_coverage"))
            return object : SimInfo {
                override val weplanAccountId: String = weplanAccountId
                override val creationDate: WeplanDate = WeplanDate(creationTimestamp)
                override val relationLinePlanId: String = relationLinePlanId
                override val subscriptionId: Int = subscriptionId
                override val countryIso: String = countryIso
                override val mcc: Int = mcc
                override val mnc: Int = mnc
                override val carrierName: String = carrierName
                override val displayName: String = displayName
                // The stored integers are mapped back to Coverage values through CoverageParser.
                override val networkCoverage: Coverage = Coverage.CoverageParser.fromValue(networkCoverage)
                override val cellCoverage: Coverage = Coverage.CoverageParser.fromValue(cellCoverage)
            }
        }

        /**
         * For a table named t this gives t_old, the name migrateAccountTable and migrateSimTable
         * rename to, copy from and drop.
         */
        private fun oldTableName(clazz: Class<*>): String =
            "${TableNames.getTableName(clazz)}_old"

        /**
         * Declared so TableUtils.dropTable has a class mapped to the user_info table; its only
         * field is the inherited id.
         */
        @DatabaseTable(tableName = "user_info")
        private class UserInfo : EntityBase()

        @DatabaseTable(tableName = "access_token")
        private class AccessToken : EntityBase()
    }
    
    /**
     * Returned for every version the Factory does not list.
     */
    internal class NoOpChange(connectionSource: ConnectionSource): UserDatabaseChange(connectionSource) {
        override fun execute() {}
    }

    /**
     * Gives the drop-only table classes one annotated generated id column named _id, so ORMLite
     * has a field to map.
     */
    abstract class EntityBase {
        @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
        private var id: Int = 0
    }

    /**
     * Maps a version to its step: 2, 4, 5, 6 and 7 have steps, and any other number, such as 1, 3
     * or 8, returns NoOpChange.
     */
    companion object Factory {
        fun create(
            context: Context,
            connectionSource: ConnectionSource,
            database: SQLiteDatabase,
            version: Int
        ): UserDatabaseChange = when (version) {
            2 -> MigrateAccountInfo(context, database, connectionSource)
            4 -> AddSubscriptionIdColumn(connectionSource, database)
            5 -> AddCoverageColumns(connectionSource, database)
            6 -> CreateTemporalIdTable(connectionSource)
            7 -> MigrateToV4(connectionSource, database)
            else -> NoOpChange(connectionSource)
        }
    }
}
