/*
 * Turns a stored schema version number into one migration step for the SDK's SQLite database and
 * holds every such step as a nested subclass. The companion factory picks the step, and calling
 * migrate() on it then does one of four things: creates tables through ORMLite, adds missing
 * columns with raw ALTER TABLE statements, drops or clears tables, or copies rows into a rebuilt
 * table. Column additions go through AddColumnChange, which checks the live schema first so that a
 * repeated step adds nothing twice. Table rebuilds go through EntityMigrationChange, which
 * renames, recreates, refills and then drops the old table. Every step shares the ConnectionSource
 * given to the base constructor, and the steps that run raw SQL also hold the SQLiteDatabase.
 */
package com.zalrobex.sdk.core.database.sdk.changes

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zalrobex.sdk.core.database.user.changes.UserDatabaseChange
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.CellDataEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.CellIdentityEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.GlobalThroughputEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.IndoorEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.KpiUsageEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationGroupEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.ScanWifiSnapshotEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkConfigEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkPreferenceEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.TraceRouteEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WifiProviderEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.YoutubeEntity
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.CallType
import com.zalrobex.weplansdk.CellDbmRange
import com.zalrobex.weplansdk.Coverage
import com.zalrobex.weplansdk.DataActivity
import com.zalrobex.weplansdk.DataRoaming
import com.zalrobex.weplansdk.DatabaseChange
import com.zalrobex.weplansdk.DuplexMode
import com.zalrobex.weplansdk.IpVersion
import com.zalrobex.weplansdk.KpiData
import com.zalrobex.weplansdk.KpiOrigin
import com.zalrobex.weplansdk.Mobility
import com.zalrobex.weplansdk.NrFrequencyRange
import com.zalrobex.weplansdk.NrState
import com.zalrobex.weplansdk.SdkAccountInfo
import com.zalrobex.weplansdk.Trigger
import com.zalrobex.weplansdk.Version51FirstTableMigration
import com.zalrobex.weplansdk.Version51FourthTableMigration
import com.zalrobex.weplansdk.Version51SecondTableMigration
import com.zalrobex.weplansdk.Version51ThirdTableMigration
import com.zalrobex.weplansdk.Version56TableMigration
import com.zalrobex.weplansdk.Version82TableMigration
import com.zalrobex.weplansdk.Version83TableMigration
import com.zalrobex.weplansdk.tableName
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTable
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

/**
 * The constructor is private, so only classes nested in this body can extend it, and the set of
 * steps stays closed to this file. The connection source passed here backs createTable, getDao and
 * getBaseDao for every subclass.
 */
internal abstract class WeplanSdkDatabaseChange private constructor(private val connectionSource: ConnectionSource): DatabaseChange {

    companion object {
        /**
         * Maps one version number to the step that brings the schema to that version. Each branch
         * only builds a new object; nothing runs until migrate() is called on the result. A number
         * with no branch, such as 6, 17, 29, anything below 3 or anything above 99, falls to the
         * else branch and gets a step that changes nothing. Only steps that run raw SQL receive
         * the database, and only the account move and the row-copying steps receive the context.
         */
        fun create(context: Context, connectionSource: ConnectionSource, database: SQLiteDatabase, version: Int): WeplanSdkDatabaseChange {
            return when (version) {
                 // Versions 3, 5, 20, 21, 26 and 28 map to no-op steps, so reaching them leaves
                 // the schema unchanged.
                 3 -> NoOpChange(connectionSource)
                 // Version 4 creates the SDK preference table only if it is missing.
                 4 -> CreateSdkPreferenceTable(connectionSource)
                 5 -> NoOpChange(connectionSource)
                 7 -> CreateCellIdentityTable(connectionSource)
                 // Version 8 reads the account row from this database, hands it to the user
                 // module's writer, and then drops the account and access token tables here.
                 8 -> MigrateAccountDataToUserModule(context, connectionSource, database)
                 // From here on, every step named Add...Column(s) goes through AddColumnChange and
                 // only alters tables that lack the column.
                 9 -> AddWifiBssidColumns(connectionSource, database)
                10 -> CreatePingTable(connectionSource)
                11 -> AddCellDataTimestampColumns(connectionSource, database)
                12 -> AddWifiProviderRangeColumns(connectionSource, database)
                13 -> CreateScanWifiSnapshotTable(connectionSource)
                // Versions 14 and 15 both create the location group table. createTable only acts
                // when the table is missing, so whichever of the two runs second leaves the table
                // as it is.
                14 -> RecreateLocationGroupTable(connectionSource)
                15 -> CreateLocationGroupTable(connectionSource)
                16 -> CreateGlobalThroughputTable(connectionSource)
                18 -> CreatePhoneCallTable(connectionSource)
                19 -> AddScanWifiSnapshotColumns(connectionSource, database)
                20 -> NoOpChange(connectionSource)
                21 -> NoOpChange(connectionSource)
                22 -> AddLocationGroupMobilityColumn(connectionSource, database)
                23 -> AddGlobalThroughputMobilityColumns(connectionSource, database)
                24 -> AddPhoneCallMobilityColumns(connectionSource, database)
                25 -> AddPingScreenStateColumns(connectionSource, database)
                26 -> NoOpChange(connectionSource)
                27 -> CreateIndoorTable(connectionSource)
                28 -> NoOpChange(connectionSource)
                30 -> AddDataRoamingColumn(connectionSource, database)
                31 -> AddWifiDataColumn(connectionSource, database)
                32 -> AddIndoorDataSimStatusColumn(connectionSource, database)
                33 -> AddDataSimConnectionStatusColumns(connectionSource, database)
                34 -> AddSdkVersionColumns(connectionSource, database)
                35 -> AddCallStatusColumn(connectionSource, database)
                36 -> CreateLocationCellTable(connectionSource)
                37 -> AddLocationCellSecondaryCellsColumn(connectionSource, database)
                38 -> AddLocationCellConnectionColumns(connectionSource, database)
                39 -> AddIndoorNeighbouringCellsColumn(connectionSource, database)
                // Version 40 drops the table named call and creates nothing in its place.
                40 -> RemoveCallDeprecatedClasses(connectionSource)
                41 -> AddGlobalServiceStateColumn(connectionSource, database)
                42 -> AddDataConnectivityColumns(connectionSource, database)
                43 -> AddDeviceColumns(connectionSource, database)
                44 -> AddCoverageStateColumns(connectionSource, database)
                45 -> AddNrStateColumn(connectionSource, database)
                46 -> AddServiceStateColumns(connectionSource, database)
                47 -> AddSecondaryCellTypeColumns(connectionSource, database)
                // Version 48 reuses the version 41 step. addColumn checks hasColumn first, so a
                // second pass finds service_state already present and issues no ALTER.
                48 -> AddGlobalServiceStateColumn(connectionSource, database)
                49 -> AddIndoorConnectivityColumns(connectionSource, database)
                50 -> CreateVideoTable(connectionSource)
                // Version 51 runs four table rebuilds in a row, and each one copies rows into a
                // freshly created table.
                51 -> RunMultipleMigrations(context, connectionSource, database)
                52 -> AddSubscriptionIdColumns(connectionSource, database)
                53 -> AddCarrierAggregationColumns(connectionSource, database)
                54 -> AddCellTimestampColumn(connectionSource, database)
                55 -> AddProcessInfoColumns(connectionSource, database)
                // Versions 56, 82 and 83 each run a single table rebuild, built the same way as
                // version 51.
                56 -> RunVersion56Migration(context, connectionSource, database)
                // Version 57 drops five tables in one step. Each drop is isolated, so one failure
                // still lets the others run.
                57 -> DeleteScreenMobilityAppThroughputActiveSnapshotAndLogInfoTables(connectionSource)
                58 -> AddAppForegroundColumns(connectionSource, database)
                59 -> AddIdleStateColumns(connectionSource, database)
                60 -> AddPrivateIpColumn(connectionSource, database)
                61 -> AddWifiTxRxColumns(connectionSource, database)
                62 -> AddCellDbmRangeColumns(connectionSource, database)
                63 -> CreateWebTable(connectionSource)
                64 -> AddSecondaryCellColumns(connectionSource, database)
                65 -> AddPhoneCallCallTypeColumn(connectionSource, database)
                66 -> AddCellDataCallTypeColumn(connectionSource, database)
                67 -> CreateSpeedTestTable(connectionSource)
                68 -> AddBytesHistogramColumn(connectionSource, database)
                69 -> AddPhoneCallNrColumns(connectionSource, database)
                70 -> AddOriginColumns(connectionSource, database)
                71 -> AddHostTestIdColumns(connectionSource, database)
                72 -> AddAsnColumns(connectionSource, database)
                73 -> AddTriggerColumns(connectionSource, database)
                74 -> AddCellFallbackColumns(connectionSource, database)
                75 -> AddDataSubscriptionColumns(connectionSource, database)
                76 -> AddCellDataSubscriptionColumn(connectionSource, database)
                77 -> AddNrFrequencyRangeColumn(connectionSource, database)
                78 -> AddPhoneCallDataSubscriptionColumn(connectionSource, database)
                // Version 79 drops four tables, and each drop is isolated in the same way.
                79 -> DeleteLegacyKpiClasses(connectionSource)
                80 -> AddCallTypeColumns(connectionSource, database)
                81 -> AddNeighbouringCellsStartEndColumns(connectionSource, database)
                82 -> RunVersion82Migration(context, connectionSource, database)
                83 -> RunVersion83Migration(context, connectionSource, database)
                84 -> AddSdkConfigValidatedColumn(connectionSource, database)
                85 -> AddCoverageColumns(connectionSource, database)
                86 -> CreateTraceRouteTable(connectionSource)
                87 -> CreateYoutubeTable(connectionSource)
                88 -> CreateKpiUsageTable(connectionSource)
                89 -> AddOriginAndOpinionColumns(connectionSource, database)
                90 -> AddEventCountColumns(connectionSource, database)
                91 -> AddDataActivityColumn(connectionSource, database)
                92 -> AddNeighbouringCellListColumns(connectionSource, database)
                93 -> AddPingDestinationColumns(connectionSource, database)
                94 -> AddIpVersionColumn(connectionSource, database)
                95 -> AddHasIpv6SupportColumn(connectionSource, database)
                // Version 96 deletes every speed test row but keeps the table and its columns.
                96 -> ClearSpeedTestTable(connectionSource, database)
                97 -> AddWifiEnabledColumn(connectionSource, database)
                98 -> AddContentColumn(connectionSource, database)
                99 -> AddContentIdColumns(connectionSource, database)
                else -> NoOpChange(connectionSource)
            }
        }
    }

    /**
     * Creates the table for an ORMLite entity class only when it is missing, so calling it on an
     * existing table leaves its rows and columns untouched. Because of that, columns added to an
     * entity class later never reach an existing table this way, and the column steps below add
     * them. An SQLException is swallowed, so the caller gets no signal that creation failed and
     * carries on with its next statement.
     */
    fun createTable(clazz: Class<*>) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, clazz)
        } catch (e: SQLException) {

        }
    }

    /**
     * Tells whether the table mapped by clazz has a column with exactly this name. Declared as a
     * member extension, so only subclasses, which have a database at hand, can call it.
     */
    fun SQLiteDatabase.hasColumn(clazz: Class<*>, field: String): Boolean {
        var cursor: Cursor? = null
        return try {
            // LIMIT 0 returns no rows but the cursor still carries the full column list, so the
            // schema can be checked without reading any data.
            cursor = rawQuery("SELECT * FROM `${clazz.tableName()}` LIMIT 0", null)
            // getColumnIndex returns -1 when no column has this name. For example, if the ping
            // table lacks ip_version, this yields false and the caller goes on to add the column.
            cursor != null && cursor.getColumnIndex(field) != -1
        } catch (e: Exception) {
            // Any failure, such as the table not existing, counts as the column being absent.
            false
        } finally {
            // The cursor is closed on every path, including after an exception.
            cursor?.close()
        }
    }

    /**
     * Returns the DAO as BaseDaoImpl, which callers need for executeRawNoArgs and callBatchTasks.
     * The cast is unchecked and relies on DaoManager returning that implementation.
     */
    @Suppress("UNCHECKED_CAST")
    fun getBaseDao(clazz: Class<*>): BaseDaoImpl<Any, Any> {
        return getDao(clazz) as BaseDaoImpl<Any, Any>
    }

    /**
     * Creates or looks up the ORMLite DAO for clazz on the shared connection source. The entity
     * and id types are erased to Any so that one helper serves every entity class in this file.
     */
    @Suppress("UNCHECKED_CAST")
    fun getDao(clazz: Class<*>): Dao<Any, Any> {
        return DaoManager.createDao<Dao<Any, Any>, Any>(connectionSource, clazz as Class<Any>)
    }

    /**
     * Step for versions that need no change; its migrate() returns at once.
     */
    internal class NoOpChange(connectionSource: ConnectionSource):
        WeplanSdkDatabaseChange(connectionSource) {
        override fun migrate() {

        }
    }

    /**
     * Creates the SDK preference table if it is missing, through the shared createTable helper.
     */
    class CreateSdkPreferenceTable(connectionSource: ConnectionSource):
        WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(SdkPreferenceEntity::class.java)
        }
    }

    /**
     * Creates the cell identity table if it is missing.
     */
    class CreateCellIdentityTable(connectionSource: ConnectionSource):
        WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(CellIdentityEntity::class.java)
        }
    }

    /**
     * Moves the stored account out of this database into the user module and then removes the
     * account and access token tables here. The read has to come before the drops, because once
     * account_info is dropped the row can no longer be copied.
     */
    class MigrateAccountDataToUserModule(private val context: Context,
                                         private val connectionSource: ConnectionSource, private val database: SQLiteDatabase): WeplanSdkDatabaseChange(connectionSource) {

        /**
         * If no row could be read, nothing is saved, but both drops still run. The account id and
         * the line plan relation id are converted with toInt() because the writer takes Int
         * values.
         */
        override fun migrate() {
            val accountInfo = readAccountInfo(database)
            if (accountInfo != null) {
                UserDatabaseChange.AccountInfoWriter(context).save(accountInfo.creationDate, accountInfo.weplanAccountId.toInt(), accountInfo.relationLinePlanId.toInt())
            }
            // Each drop has its own try, so a failure on account_info still lets access_token be
            // dropped. The ignoreErrors flag set to true also tells ORMLite to skip errors from
            // the DROP statement itself.
            try {
                TableUtils.dropTable<AccountInfoEntity, Any>(connectionSource, AccountInfoEntity::class.java, true)
            } catch (e: Exception) {

            }
            try {
                TableUtils.dropTable<AccessTokenEntity, Any>(connectionSource, AccessTokenEntity::class.java, true)
            } catch (e: Exception) {

            }
        }

        /**
         * Reads the first row of account_info by column name into a MigratedAccount, or returns
         * null when the read fails.
         */
        private fun readAccountInfo(database: SQLiteDatabase): SdkAccountInfo? {
            var account: MigratedAccount? = null
            var cursor: Cursor? = null
            try {
                // LIMIT 1 because only one account row is used; if the table holds more, only the
                // first one returned counts.
                cursor = database.rawQuery("SELECT * FROM `account_info` LIMIT 1", null)
                if (cursor != null) {
                    // On an empty table moveToFirst returns false and the getInt below throws. The
                    // catch turns that into a null result, so nothing is saved.
                    cursor.moveToFirst()
                    val id = cursor.getInt(cursor.getColumnIndex("id_weplan_account"))
                    val relationId = cursor.getInt(cursor.getColumnIndex("id_relation_line_plan"))
                    val timestamp = cursor.getLong(cursor.getColumnIndex("creation_timestamp"))
                    // The timestamp is stored as the creation date, followed by the account id and
                    // the line plan relation id, in the order the constructor takes them.
                    account = MigratedAccount(timestamp, id, relationId)
                }
            } catch (e: Exception) {

            } finally {
                // The cursor is closed whether the read succeeded or threw.
                cursor?.close()
            }
            return account
        }

        /**
         * Minimal mapping that only names the table, so ORMLite's dropTable has a class to act on.
         * Its single column comes from BaseEntity.
         */
        @DatabaseTable(tableName = "account_info")
        private class AccountInfoEntity: BaseEntity()

        /**
         * Mapping for access_token that exists only so it can be dropped; it carries no fields of
         * its own.
         */
        @DatabaseTable(tableName = "access_token")
        private class AccessTokenEntity: BaseEntity()
    }

    /**
     * Adds wifi_bssid to the wifi provider table and provider_ip_range to the cell data table,
     * both as text columns, in that order.
     */
    class AddWifiBssidColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        private fun addWifiBssidColumn() {
            addTextField(WifiProviderEntity::class.java, "wifi_bssid")
        }

        private fun addProviderIpRangeColumn() {
            addTextField(CellDataEntity::class.java, "provider_ip_range")
        }

        override fun migrate() {
            addWifiBssidColumn()
            addProviderIpRangeColumn()
        }
    }

    /**
     * Creates the ping table if it is missing.
     */
    class CreatePingTable(connectionSource: ConnectionSource):
        WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(PingEntity::class.java)
        }
    }

    /**
     * Adds first_timestamp and reconnection as integer columns to cell data with DEFAULT 0, so
     * existing rows read 0 rather than NULL.
     */
    class AddCellDataTimestampColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        private fun addFirstTimestampColumn() {
            addIntegerField(CellDataEntity::class.java, "first_timestamp", 0)
        }

        private fun addReconnectionColumn() {
            addIntegerField(CellDataEntity::class.java, "reconnection", 0)
        }

        override fun migrate() {
            addFirstTimestampColumn()
            addReconnectionColumn()
        }
    }

    /**
     * Adds range columns to the wifi provider and cell data tables, and deletes all wifi provider
     * rows. The connection source is also kept in this class because clearTable takes it directly.
     */
    class AddWifiProviderRangeColumns(private val connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        private fun addCellDataProviderRangeColumns() {
            addTextField(CellDataEntity::class.java, "provider_range_start")
            addTextField(CellDataEntity::class.java, "provider_range_end")
        }

        // Adds the range columns and empties the wifi provider table
        private fun updateWifiProviderTable(): Int {
            addTextField(WifiProviderEntity::class.java, "range_start")
            addTextField(WifiProviderEntity::class.java, "range_end")
            // clearTable returns the number of deleted rows; migrate() ignores that count.
            return TableUtils.clearTable(connectionSource, WifiProviderEntity::class.java)
        }

        /**
         * The wifi provider table is altered and cleared first. If that part throws, the exception
         * leaves migrate() before the cell data columns are added.
         */
        override fun migrate() {
            updateWifiProviderTable()
            addCellDataProviderRangeColumns()
        }
    }

    /**
     * Creates the scan wifi snapshot table if it is missing.
     */
    class CreateScanWifiSnapshotTable(connectionSource: ConnectionSource):
        WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(ScanWifiSnapshotEntity::class.java)
        }
    }

    /**
     * Creates the location group table only if it is missing; see the note in the factory about
     * versions 14 and 15.
     */
    class RecreateLocationGroupTable(connectionSource: ConnectionSource):
        WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(LocationGroupEntity::class.java)
        }
    }

    class CreateLocationGroupTable(connectionSource: ConnectionSource):
        WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(LocationGroupEntity::class.java)
        }
    }

    /**
     * Creates the global throughput table if it is missing.
     */
    class CreateGlobalThroughputTable(connectionSource: ConnectionSource):
        WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(GlobalThroughputEntity::class.java)
        }
    }

    /**
     * Creates the phone call table if it is missing.
     */
    class CreatePhoneCallTable(connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(PhoneCallEntity::class.java)
        }
    }

    /**
     * Adds a mobility text column and a total_wifi integer column to the scan wifi snapshot table,
     * each with a default so existing rows have a value.
     */
    class AddScanWifiSnapshotColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {

        private fun addMobilityColumn() {
            // The enum's value is passed as text and quoted by addTextField, so every existing row
            // gets that value as its mobility.
            addTextField(ScanWifiSnapshotEntity::class.java, "mobility", Mobility.UNKNOWN.value)
        }

        private fun addTotalWifiColumn() {
            addIntegerField(ScanWifiSnapshotEntity::class.java, "total_wifi", 0)
        }

        override fun migrate() {
            addMobilityColumn()
            addTotalWifiColumn()
        }
    }

    /**
     * Adds a mobility text column to the location group table.
     */
    class AddLocationGroupMobilityColumn(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        private fun addMobilityColumn() {
            addTextField(LocationGroupEntity::class.java, "mobility")
        }

        override fun migrate() {
            addMobilityColumn()
        }
    }

    /**
     * Adds three text columns to the global throughput table, in the order session stats,
     * mobility, foreground package name.
     */
    class AddGlobalThroughputMobilityColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        private fun addSesionStatsColumn() {
            addTextField(GlobalThroughputEntity::class.java, "sesion_stats")
        }

        private fun addMobilityColumn() {
            addTextField(GlobalThroughputEntity::class.java, "mobility")
        }

        private fun addForegroundPackageNameColumn() {
            addTextField(GlobalThroughputEntity::class.java, "foreground_package_name")
        }

        override fun migrate() {
            addSesionStatsColumn()
            addMobilityColumn()
            addForegroundPackageNameColumn()
        }
    }

    /**
     * Adds offhook_time as an integer and mobility_start and mobility_end as text to the phone
     * call table. offhook_time has no default, so existing rows read NULL there.
     */
    class AddPhoneCallMobilityColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        private fun addMobilityStartColumn() {
            addTextField(PhoneCallEntity::class.java, "mobility_start")
        }

        private fun addMobilityEndColumn() {
            addTextField(PhoneCallEntity::class.java, "mobility_end")
        }

        private fun addOffhookTimeColumn() {
            addIntegerField(PhoneCallEntity::class.java, "offhook_time")
        }

        override fun migrate() {
            addOffhookTimeColumn()
            addMobilityStartColumn()
            addMobilityEndColumn()
        }
    }

    /**
     * Adds screen_state and call_state as integers without defaults, then mobility_status as text,
     * to the ping table.
     */
    class AddPingScreenStateColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        private fun addMobilityStatusColumn() {
            addTextField(PingEntity::class.java, "mobility_status")
        }

        private fun addCallStateColumn() {
            addIntegerField(PingEntity::class.java, "call_state")
        }

        private fun addScreenStateColumn() {
            addIntegerField(PingEntity::class.java, "screen_state")
        }

        override fun migrate() {
            addScreenStateColumn()
            addCallStateColumn()
            addMobilityStatusColumn()
        }
    }

    /**
     * Creates the indoor table if it is missing.
     */
    class CreateIndoorTable(connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(IndoorEntity::class.java)
        }
    }

    /**
     * Adds data_roaming to cell data, and existing rows read DataRoaming.Unknown's value.
     */
    class AddDataRoamingColumn(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "data_roaming", DataRoaming.Unknown.value)
        }
    }

    /**
     * Adds a wifi_data text column to cell data.
     */
    class AddWifiDataColumn(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(CellDataEntity::class.java, "wifi_data")
        }
    }

    /**
     * Adds a data SIM connection status text column to the indoor table.
     */
    class AddIndoorDataSimStatusColumn(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(IndoorEntity::class.java, "data_sim_connection_status")
        }
    }

    /**
     * Adds a SIM connection status text column to six tables. The phone call table gets
     * voice_sim_connection_status, while the other five get data_sim_connection_status.
     */
    class AddDataSimConnectionStatusColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(GlobalThroughputEntity::class.java, "data_sim_connection_status")
            addTextField(LocationGroupEntity::class.java, "data_sim_connection_status")
            addTextField(PhoneCallEntity::class.java, "voice_sim_connection_status")
            addTextField(PingEntity::class.java, "data_sim_connection_status")
            addTextField(ScanWifiSnapshotEntity::class.java, "data_sim_connection_status")
            addTextField(CellDataEntity::class.java, "data_sim_connection_status")
        }
    }

    /**
     * Adds sdk_version as an integer and sdk_version_name as text to seven tables. Existing rows
     * are filled with the fixed values written here, the same pair for every table.
     */
    class AddSdkVersionColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "sdk_version", 396)
            addTextField(CellDataEntity::class.java, "sdk_version_name", "4.12.8")
            addIntegerField(GlobalThroughputEntity::class.java, "sdk_version", 396)
            addTextField(GlobalThroughputEntity::class.java, "sdk_version_name", "4.12.8")
            addIntegerField(IndoorEntity::class.java, "sdk_version", 396)
            addTextField(IndoorEntity::class.java, "sdk_version_name", "4.12.8")
            addIntegerField(LocationGroupEntity::class.java, "sdk_version", 396)
            addTextField(LocationGroupEntity::class.java, "sdk_version_name", "4.12.8")
            addIntegerField(PhoneCallEntity::class.java, "sdk_version", 396)
            addTextField(PhoneCallEntity::class.java, "sdk_version_name", "4.12.8")
            addIntegerField(PingEntity::class.java, "sdk_version", 396)
            addTextField(PingEntity::class.java, "sdk_version_name", "4.12.8")
            addIntegerField(ScanWifiSnapshotEntity::class.java, "sdk_version", 396)
            addTextField(ScanWifiSnapshotEntity::class.java, "sdk_version_name", "4.12.8")
        }
    }

    /**
     * Adds call_status to cell data, and existing rows read CallStatus.Unknown's value.
     */
    class AddCallStatusColumn(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "call_status", CallStatus.Unknown.value)
        }
    }

    /**
     * Creates the location cell table if it is missing.
     */
    class CreateLocationCellTable(connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(LocationCellEntity::class.java)
        }
    }

    /**
     * Adds secondary_cells to the location cell table with the text [] as its default, an empty
     * list in bracket form, for existing rows.
     */
    class AddLocationCellSecondaryCellsColumn(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(LocationCellEntity::class.java, "secondary_cells", "[]")
        }
    }

    /**
     * Adds connection as an integer without a default and wifi as text to the location cell table.
     */
    class AddLocationCellConnectionColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(LocationCellEntity::class.java, "connection")
            addTextField(LocationCellEntity::class.java, "wifi")
        }
    }

    /**
     * Adds neighbouring_cells to the indoor table, with [] as the default for existing rows.
     */
    class AddIndoorNeighbouringCellsColumn(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(IndoorEntity::class.java, "neighbouring_cells", "[]")
        }
    }

    /**
     * Drops the table named call through a local mapping. The ignoreErrors flag set to true lets
     * ORMLite swallow errors from the DROP, such as the table already being gone.
     */
    class RemoveCallDeprecatedClasses(private val connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            TableUtils.dropTable<CallEntity, Any>(connectionSource, CallEntity::class.java, true)
        }

        @DatabaseTable(tableName = "call")
        private class CallEntity: BaseEntity()
    }

    /**
     * Adds service_state to global throughput. Used for both version 41 and version 48, and the
     * hasColumn check makes the second run add nothing.
     */
    class AddGlobalServiceStateColumn(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(GlobalThroughputEntity::class.java, "service_state")
        }
    }

    /**
     * Adds data_connectivity as text to the location cell, global throughput and ping tables.
     */
    class AddDataConnectivityColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(LocationCellEntity::class.java, "data_connectivity")
            addTextField(GlobalThroughputEntity::class.java, "data_connectivity")
            addTextField(PingEntity::class.java, "data_connectivity")
        }
    }

    /**
     * Adds a device text column to four tables: location cell, global throughput, ping and phone
     * call.
     */
    class AddDeviceColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(LocationCellEntity::class.java, "device")
            addTextField(GlobalThroughputEntity::class.java, "device")
            addTextField(PingEntity::class.java, "device")
            addTextField(PhoneCallEntity::class.java, "device")
        }
    }

    /**
     * Adds coverage columns whose existing rows read Coverage.COVERAGE_UNKNOWN's value. Phone
     * calls get one column for the start of the call and one for the end.
     */
    class AddCoverageStateColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(GlobalThroughputEntity::class.java, "coverage", Coverage.COVERAGE_UNKNOWN.value)
            addIntegerField(IndoorEntity::class.java, "coverage", Coverage.COVERAGE_UNKNOWN.value)
            addIntegerField(PhoneCallEntity::class.java, "coverage_start", Coverage.COVERAGE_UNKNOWN.value)
            addIntegerField(PhoneCallEntity::class.java, "coverage_end", Coverage.COVERAGE_UNKNOWN.value)
        }
    }

    /**
     * Adds nr_state to cell data, and existing rows read NrState.None's value.
     */
    class AddNrStateColumn(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "nr_state", NrState.None.value)
        }
    }

    /**
     * Adds service_state as text to the ping and indoor tables.
     */
    class AddServiceStateColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(PingEntity::class.java, "service_state")
            addTextField(IndoorEntity::class.java, "service_state")
        }
    }

    /**
     * Adds secondary_cell_type as an integer without a default and secondary_cell_signal_strength
     * as text to cell data.
     */
    class AddSecondaryCellTypeColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "secondary_cell_type")
            addTextField(CellDataEntity::class.java, "secondary_cell_signal_strength")
        }
    }

    /**
     * Adds data_connectivity and device text columns to the indoor table.
     */
    class AddIndoorConnectivityColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(IndoorEntity::class.java, "data_connectivity")
            addTextField(IndoorEntity::class.java, "device")
        }
    }

    /**
     * Creates the video table if it is missing.
     */
    class CreateVideoTable(connectionSource: ConnectionSource):
        WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            createTable(VideoEntity::class.java)
        }
    }

    /**
     * Runs the four version 51 table rebuilds in the order listed. It adds no columns itself; all
     * of its work is done by the EntityMigrationChange steps it builds.
     */
    class RunMultipleMigrations(
        private val context: Context,
        private val connectionSource: ConnectionSource,
        private val database: SQLiteDatabase): AddColumnChange(connectionSource, database) {

        override fun migrate() {
            // The date utilities are initialised with the context before any rebuild is built or
            // run.
            WeplanDateUtils.init(context)
            // Each rebuild has its own try, so an exception in one is dropped and the next one
            // still runs. As a result, migrate() never reports a failed rebuild to its caller.
            createMigrations(connectionSource, database).forEach {
                try {
                    it.migrate()
                } catch (e: Exception) {

                }
            }
        }

        /**
         * Builds new step objects on each call. Each constructor calls its entity factory once to
         * fix which class it rebuilds.
         */
        private fun createMigrations(connectionSource: ConnectionSource, database: SQLiteDatabase): List<EntityMigrationChange> {
            return listOf(
                Version51FirstTableMigration(connectionSource, database),
                Version51SecondTableMigration(connectionSource, database),
                Version51ThirdTableMigration(connectionSource, database),
                Version51FourthTableMigration(connectionSource, database)
            )
        }
    }

    /**
     * Adds a subscription id text column to nine tables. The scan wifi snapshot table gets the
     * name subscriptionId, and the other eight get subscription_id; keep each name exactly as
     * written, since hasColumn matches it literally.
     */
    class AddSubscriptionIdColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(GlobalThroughputEntity::class.java, "subscription_id")
            addTextField(LocationCellEntity::class.java, "subscription_id")
            addTextField(PhoneCallEntity::class.java, "subscription_id")
            addTextField(PingEntity::class.java, "subscription_id")
            addTextField(VideoEntity::class.java, "subscription_id")
            addTextField(CellDataEntity::class.java, "subscription_id")
            addTextField(IndoorEntity::class.java, "subscription_id")
            addTextField(LocationGroupEntity::class.java, "subscription_id")
            addTextField(ScanWifiSnapshotEntity::class.java, "subscriptionId")
        }
    }

    /**
     * Adds carrier_aggregation without a default, channel defaulting to -1, and duplex_mode
     * defaulting to DuplexMode.Unknown's value, all to cell data.
     */
    class AddCarrierAggregationColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "carrier_aggregation")
            addIntegerField(CellDataEntity::class.java, "channel", -1)
            addIntegerField(CellDataEntity::class.java, "duplex_mode", DuplexMode.Unknown.value)
        }
    }

    /**
     * Adds cell_timestamp as an integer without a default to cell data.
     */
    class AddCellTimestampColumn(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "cell_timestamp")
        }
    }

    /**
     * Adds process_info as text to the global throughput, location cell, ping and video tables.
     */
    class AddProcessInfoColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(GlobalThroughputEntity::class.java, "process_info")
            addTextField(LocationCellEntity::class.java, "process_info")
            addTextField(PingEntity::class.java, "process_info")
            addTextField(VideoEntity::class.java, "process_info")
        }
    }

    /**
     * Runs the single version 56 table rebuild, following the same pattern as the version 51 step.
     */
    class RunVersion56Migration(
        private val context: Context,
        private val connectionSource: ConnectionSource,
        private val database: SQLiteDatabase): AddColumnChange(connectionSource, database) {

        override fun migrate() {
            // The date utilities are initialised before the rebuild runs, as in the other
            // row-copying steps.
            WeplanDateUtils.init(context)
            // Any exception from the rebuild is swallowed, so this step always returns normally.
            createMigrations(connectionSource, database).forEach {
                try {
                    it.migrate()
                } catch (e: Exception) {

                }
            }
        }

        private fun createMigrations(connectionSource: ConnectionSource, database: SQLiteDatabase): List<EntityMigrationChange> {
            return listOf(
                Version56TableMigration(connectionSource, database)
            )
        }
    }

    /**
     * Drops five tables by name through small local mappings, with each drop wrapped so it cannot
     * stop the others.
     */
    class DeleteScreenMobilityAppThroughputActiveSnapshotAndLogInfoTables(private val connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {

        override fun migrate() {
            try { TableUtils.dropTable<ScreenUsageEntity, Any>(connectionSource, ScreenUsageEntity::class.java, true) } catch (e: Exception) { }
            try { TableUtils.dropTable<MobilitySnapshotEntity, Any>(connectionSource, MobilitySnapshotEntity::class.java, true) } catch (e: Exception) { }
            try { TableUtils.dropTable<AppThroughputEntity, Any>(connectionSource, AppThroughputEntity::class.java, true) } catch (e: Exception) { }
            try { TableUtils.dropTable<ActiveSnapshotEntity, Any>(connectionSource, ActiveSnapshotEntity::class.java, true) } catch (e: Exception) { }
            try { TableUtils.dropTable<SdkLogInfoEntity, Any>(connectionSource, SdkLogInfoEntity::class.java, true) } catch (e: Exception) { }
        }

        @DatabaseTable(tableName = "screen_usage")
        private class ScreenUsageEntity: BaseEntity()

        @DatabaseTable(tableName = "mobility")
        private class MobilitySnapshotEntity: BaseEntity()

        @DatabaseTable(tableName = "app_throughput")
        private class AppThroughputEntity: BaseEntity()

        @DatabaseTable(tableName = "active_snapshot")
        private class ActiveSnapshotEntity: BaseEntity()

        @DatabaseTable(tableName = "log_info")
        private class SdkLogInfoEntity: BaseEntity()
    }

    /**
     * Shared base for the local table mappings. It gives ORMLite one annotated _id field, because
     * ORMLite refuses to build a mapping for a class with no DatabaseField at all;
     * allowGeneratedIdInsert also accepts an explicit id on insert.
     */
    abstract class BaseEntity {
        @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
        private var id: Int = 0
    }

    /**
     * Adds app_foreground_duration and app_launches as integers without defaults to cell data.
     */
    class AddAppForegroundColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "app_foreground_duration")
            addIntegerField(CellDataEntity::class.java, "app_launches")
        }
    }

    /**
     * Adds two idle state counters to cell data, both defaulting to 0.
     */
    class AddIdleStateColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "idle_state_light", 0)
            addIntegerField(CellDataEntity::class.java, "idle_state_deep", 0)
        }
    }

    /**
     * Adds private_ip as text to the wifi provider table.
     */
    class AddPrivateIpColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(WifiProviderEntity::class.java, "private_ip")
        }
    }

    /**
     * Adds wifi_key as text and four wifi counters defaulting to 0 to cell data.
     */
    class AddWifiTxRxColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addTextField(CellDataEntity::class.java, "wifi_key")
            addIntegerField(CellDataEntity::class.java, "wifi_tx_bad", 0)
            addIntegerField(CellDataEntity::class.java, "wifi_tx_retries", 0)
            addIntegerField(CellDataEntity::class.java, "wifi_tx_success", 0)
            addIntegerField(CellDataEntity::class.java, "wifi_rx_success", 0)
        }
    }

    /**
     * Adds signal range columns to cell data. The cell range start and end defaults are the first
     * and last values of CellDbmRange.value(), while the wifi RSSI range, RSSI and frequency
     * columns get no default.
     */
    class AddCellDbmRangeColumns(connectionSource: ConnectionSource, database: SQLiteDatabase):
        AddColumnChange(connectionSource, database) {

        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "cell_dbm_range_start", CellDbmRange.value().first)
            addIntegerField(CellDataEntity::class.java, "cell_dbm_range_end", CellDbmRange.value().last)
            addIntegerField(CellDataEntity::class.java, "wifi_rssi_range_start")
            addIntegerField(CellDataEntity::class.java, "wifi_rssi_range_end")
            addIntegerField(CellDataEntity::class.java, "wifi_rssi")
            addIntegerField(CellDataEntity::class.java, "wifi_frequency")
        }
    }

    /**
     * Creates the web table if it is missing.
     */
    class CreateWebTable(connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {
        override fun migrate() {
            createTable(WebEntity::class.java)
        }
    }

    /**
     * Adds a list column and a flag column to cell data, and a secondary_cell_list text column to
     * six other tables.
     */
    class AddSecondaryCellColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addTextField(CellDataEntity::class.java, "secondary_cell_data_list")
            addIntegerField(CellDataEntity::class.java, "has_secondary_cell_data_list")
            addTextField(GlobalThroughputEntity::class.java, "secondary_cell_list")
            addTextField(IndoorEntity::class.java, "secondary_cell_list")
            addTextField(LocationCellEntity::class.java, "secondary_cell_list")
            addTextField(PingEntity::class.java, "secondary_cell_list")
            addTextField(VideoEntity::class.java, "secondary_cell_list")
            addTextField(WebEntity::class.java, "secondary_cell_list")
        }
    }

    /**
     * Adds call_type to phone calls, and existing rows read CallType.Call's value, unlike cell
     * data, which defaults to CallType.None.
     */
    class AddPhoneCallCallTypeColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(PhoneCallEntity::class.java, "call_type", CallType.Call.value)
        }
    }

    /**
     * Adds call_type to cell data, and existing rows read CallType.None's value.
     */
    class AddCellDataCallTypeColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "call_type", CallType.None.value)
        }
    }

    /**
     * Creates the speed test table if it is missing.
     */
    class CreateSpeedTestTable(connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {
        override fun migrate() {
            createTable(SpeedTestEntity::class.java)
        }
    }

    /**
     * Adds bytes_histogram to global throughput, with [] as the default for existing rows.
     */
    class AddBytesHistogramColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addTextField(GlobalThroughputEntity::class.java, "bytes_histogram", "[]")
        }
    }

    /**
     * Adds duration_5g and average_dbm_nr defaulting to 0, and wifi_start and wifi_end as text, to
     * phone calls.
     */
    class AddPhoneCallNrColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(PhoneCallEntity::class.java, "duration_5g", 0)
            addIntegerField(PhoneCallEntity::class.java, "average_dbm_nr", 0)
            addTextField(PhoneCallEntity::class.java, "wifi_start")
            addTextField(PhoneCallEntity::class.java, "wifi_end")
        }
    }

    /**
     * Adds origin to the web and video tables, and existing rows read KpiOrigin.Unknown's value.
     */
    class AddOriginColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(WebEntity::class.java, "origin", KpiOrigin.Unknown.value)
            addIntegerField(VideoEntity::class.java, "origin", KpiOrigin.Unknown.value)
        }
    }

    /**
     * Adds hostTestId to the speed test, web and video tables, and existing rows get an empty
     * string.
     */
    class AddHostTestIdColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addTextField(SpeedTestEntity::class.java, "hostTestId", "")
            addTextField(WebEntity::class.java, "hostTestId", "")
            addTextField(VideoEntity::class.java, "hostTestId", "")
        }
    }

    /**
     * Adds wifiProviderAsn to cell data and asn to wifi provider, both defaulting to an empty
     * string.
     */
    class AddAsnColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addTextField(CellDataEntity::class.java, "wifiProviderAsn", "")
            addTextField(WifiProviderEntity::class.java, "asn", "")
        }
    }

    /**
     * Adds trigger as text to seven tables, and existing rows read Trigger.Unknown's value.
     */
    class AddTriggerColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addTextField(GlobalThroughputEntity::class.java, "trigger", Trigger.Unknown.value)
            addTextField(IndoorEntity::class.java, "trigger", Trigger.Unknown.value)
            addTextField(LocationCellEntity::class.java, "trigger", Trigger.Unknown.value)
            addTextField(PingEntity::class.java, "trigger", Trigger.Unknown.value)
            addTextField(SpeedTestEntity::class.java, "trigger", Trigger.Unknown.value)
            addTextField(VideoEntity::class.java, "trigger", Trigger.Unknown.value)
            addTextField(WebEntity::class.java, "trigger", Trigger.Unknown.value)
        }
    }

    /**
     * Adds cell_fallback as text to the same seven tables used by the trigger step.
     */
    class AddCellFallbackColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addTextField(GlobalThroughputEntity::class.java, "cell_fallback")
            addTextField(IndoorEntity::class.java, "cell_fallback")
            addTextField(LocationCellEntity::class.java, "cell_fallback")
            addTextField(PingEntity::class.java, "cell_fallback")
            addTextField(SpeedTestEntity::class.java, "cell_fallback")
            addTextField(VideoEntity::class.java, "cell_fallback")
            addTextField(WebEntity::class.java, "cell_fallback")
        }
    }

    /**
     * Adds data_subscription to seven tables, and existing rows read 1.
     */
    class AddDataSubscriptionColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(GlobalThroughputEntity::class.java, "data_subscription", 1)
            addIntegerField(IndoorEntity::class.java, "data_subscription", 1)
            addIntegerField(LocationCellEntity::class.java, "data_subscription", 1)
            addIntegerField(PingEntity::class.java, "data_subscription", 1)
            addIntegerField(SpeedTestEntity::class.java, "data_subscription", 1)
            addIntegerField(VideoEntity::class.java, "data_subscription", 1)
            addIntegerField(WebEntity::class.java, "data_subscription", 1)
        }
    }

    /**
     * Adds the same data_subscription column to cell data, also defaulting to 1.
     */
    class AddCellDataSubscriptionColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "data_subscription", 1)
        }
    }

    class AddNrFrequencyRangeColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "nr_frequency_range", NrFrequencyRange.Unknown.value)
        }
    }

    /**
     * Adds data_subscription to phone calls without a default, so existing rows read NULL there
     * rather than 1.
     */
    class AddPhoneCallDataSubscriptionColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(PhoneCallEntity::class.java, "data_subscription")
        }
    }

    /**
     * Drops four tables through local mappings, each drop in its own try.
     */
    class DeleteLegacyKpiClasses(private val connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {
        override fun migrate() {
            try { TableUtils.dropTable<AppCellTrafficEntity, Any>(connectionSource, AppCellTrafficEntity::class.java, true) } catch (e: Exception) { }
            try { TableUtils.dropTable<AppUsageEntity, Any>(connectionSource, AppUsageEntity::class.java, true) } catch (e: Exception) { }
            try { TableUtils.dropTable<BatteryStatusEntity, Any>(connectionSource, BatteryStatusEntity::class.java, true) } catch (e: Exception) { }
            try { TableUtils.dropTable<NetworkDevicesEntity, Any>(connectionSource, NetworkDevicesEntity::class.java, true) } catch (e: Exception) { }
        }

        @DatabaseTable(tableName = "app_cell_traffic")
        private class AppCellTrafficEntity: BaseEntity()

        @DatabaseTable(tableName = "app_usage")
        private class AppUsageEntity: BaseEntity()

        @DatabaseTable(tableName = "battery_status")
        private class BatteryStatusEntity: BaseEntity()

        @DatabaseTable(tableName = "network_devices")
        private class NetworkDevicesEntity: BaseEntity()
    }

    /**
     * Adds call_type to seven tables, and existing rows read CallType.None's value.
     */
    class AddCallTypeColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(GlobalThroughputEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(IndoorEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(LocationCellEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(PingEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(SpeedTestEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(VideoEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(WebEntity::class.java, "call_type", CallType.None.value)
        }
    }

    /**
     * Adds neighbouring cell lists for the start and end of a call to phone calls, both defaulting
     * to [].
     */
    class AddNeighbouringCellsStartEndColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addTextField(PhoneCallEntity::class.java, "neighbouring_cells_start", "[]")
            addTextField(PhoneCallEntity::class.java, "neighbouring_cells_end", "[]")
        }
    }

    /**
     * Runs the single version 82 table rebuild, with the date utilities initialised first and
     * exceptions swallowed.
     */
    class RunVersion82Migration(
            private val context: Context,
            private val connectionSource: ConnectionSource,
            private val database: SQLiteDatabase): AddColumnChange(connectionSource, database) {

        override fun migrate() {
            WeplanDateUtils.init(context)
            createMigrations(connectionSource, database).forEach {
                try {
                    it.migrate()
                } catch (e: Exception) {

                }
            }
        }

        private fun createMigrations(connectionSource: ConnectionSource, database: SQLiteDatabase): List<EntityMigrationChange> {
            return listOf(
                    Version82TableMigration(connectionSource, database)
            )
        }
    }

    /**
     * Runs the single version 83 table rebuild, in the same way as the version 82 step.
     */
    class RunVersion83Migration(
            private val context: Context,
            private val connectionSource: ConnectionSource,
            private val database: SQLiteDatabase): AddColumnChange(connectionSource, database) {

        override fun migrate() {
            WeplanDateUtils.init(context)
            createMigrations(connectionSource, database).forEach {
                try {
                    it.migrate()
                } catch (e: Exception) {

                }
            }
        }

        private fun createMigrations(connectionSource: ConnectionSource, database: SQLiteDatabase): List<EntityMigrationChange> {
            return listOf(
                    Version83TableMigration(connectionSource, database)
            )
        }
    }

    /**
     * Adds validated to the SDK config table, and existing rows read 1.
     */
    class AddSdkConfigValidatedColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(SdkConfigEntity::class.java, "validated", 1)
        }
    }

    /**
     * Adds three coverage columns to cell data. Existing rows read the text 0 for
     * latest_coverage_on_cell and [] for limited_coverage_secondary_cells.
     */
    class AddCoverageColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addTextField(CellDataEntity::class.java, "latest_coverage_on_cell", "0")
            addTextField(CellDataEntity::class.java, "limited_coverage_primary_cell")
            addTextField(CellDataEntity::class.java, "limited_coverage_secondary_cells", "[]")
        }
    }

    /**
     * Creates the trace route table if it is missing.
     */
    class CreateTraceRouteTable(connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {
        override fun migrate() {
            createTable(TraceRouteEntity::class.java)
        }
    }

    /**
     * Creates the Youtube table if it is missing.
     */
    class CreateYoutubeTable(connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {
        override fun migrate() {
            createTable(YoutubeEntity::class.java)
        }
    }


    /**
     * Creates the KPI usage table if it is missing.
     */
    class CreateKpiUsageTable(connectionSource: ConnectionSource): WeplanSdkDatabaseChange(connectionSource) {
        override fun migrate() {
            createTable(KpiUsageEntity::class.java)
        }
    }

    /**
     * Gives the ping table origin, hostTestId and opinion_score columns. opinion_score is also
     * added, without a default, to five more tables.
     */
    class AddOriginAndOpinionColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(PingEntity::class.java, "origin", KpiOrigin.Unknown.value)
            addTextField(PingEntity::class.java, "hostTestId", "")
            addIntegerField(PingEntity::class.java, "opinion_score")
            addIntegerField(SpeedTestEntity::class.java, "opinion_score")
            addIntegerField(TraceRouteEntity::class.java, "opinion_score")
            addIntegerField(VideoEntity::class.java, "opinion_score")
            addIntegerField(WebEntity::class.java, "opinion_score")
            addIntegerField(YoutubeEntity::class.java, "opinion_score")
        }
    }

    /**
     * Adds two counters to the KPI usage table, both defaulting to 0.
     */
    class AddEventCountColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(KpiUsageEntity::class.java, "event_count", 0)
            addIntegerField(KpiUsageEntity::class.java, "count_analytics_event", 0)
        }
    }

    /**
     * Adds data_activity to eleven tables, and existing rows read DataActivity.UNKNOWN's value.
     */
    class AddDataActivityColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
            addIntegerField(GlobalThroughputEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
            addIntegerField(IndoorEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
            addIntegerField(LocationCellEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
            addIntegerField(PhoneCallEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
            addIntegerField(PingEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
            addIntegerField(SpeedTestEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
            addIntegerField(TraceRouteEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
            addIntegerField(VideoEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
            addIntegerField(WebEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
            addIntegerField(YoutubeEntity::class.java, "data_activity", DataActivity.UNKNOWN.value)
        }
    }

    /**
     * Adds neighbouring_cell_list as text to the same eleven tables.
     */
    class AddNeighbouringCellListColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addTextField(CellDataEntity::class.java, "neighbouring_cell_list")
            addTextField(GlobalThroughputEntity::class.java, "neighbouring_cell_list")
            addTextField(IndoorEntity::class.java, "neighbouring_cell_list")
            addTextField(LocationCellEntity::class.java, "neighbouring_cell_list")
            addTextField(PhoneCallEntity::class.java, "neighbouring_cell_list")
            addTextField(PingEntity::class.java, "neighbouring_cell_list")
            addTextField(SpeedTestEntity::class.java, "neighbouring_cell_list")
            addTextField(TraceRouteEntity::class.java, "neighbouring_cell_list")
            addTextField(VideoEntity::class.java, "neighbouring_cell_list")
            addTextField(WebEntity::class.java, "neighbouring_cell_list")
            addTextField(YoutubeEntity::class.java, "neighbouring_cell_list")
        }
    }

    /**
     * Adds destination and ping_params as text to the ping table.
     */
    class AddPingDestinationColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addTextField(PingEntity::class.java, "destination")
            addTextField(PingEntity::class.java, "ping_params")
        }
    }

    /**
     * Adds ip_version to ping, and existing rows read IpVersion.IpV4's value.
     */
    class AddIpVersionColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(PingEntity::class.java, "ip_version", IpVersion.IpV4.value)
        }
    }

    /**
     * Adds hasIpv6Support to wifi provider, and existing rows read 0.
     */
    class AddHasIpv6SupportColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(WifiProviderEntity::class.java, "hasIpv6Support", 0)
        }
    }

    /**
     * Deletes every speed test row and leaves the table's schema as it is.
     */
    class ClearSpeedTestTable(private val connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            TableUtils.clearTable(connectionSource, SpeedTestEntity::class.java)
        }
    }

    /**
     * Adds wifiEnabled as an integer without a default to eleven tables.
     */
    class AddWifiEnabledColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "wifiEnabled")
            addIntegerField(GlobalThroughputEntity::class.java, "wifiEnabled")
            addIntegerField(IndoorEntity::class.java, "wifiEnabled")
            addIntegerField(LocationCellEntity::class.java, "wifiEnabled")
            addIntegerField(PhoneCallEntity::class.java, "wifiEnabled")
            addIntegerField(PingEntity::class.java, "wifiEnabled")
            addIntegerField(SpeedTestEntity::class.java, "wifiEnabled")
            addIntegerField(TraceRouteEntity::class.java, "wifiEnabled")
            addIntegerField(VideoEntity::class.java, "wifiEnabled")
            addIntegerField(YoutubeEntity::class.java, "wifiEnabled")
            addIntegerField(WebEntity::class.java, "wifiEnabled")
        }
    }

    /**
     * Adds content as an integer without a default to eleven tables.
     */
    class AddContentColumn(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "content")
            addIntegerField(GlobalThroughputEntity::class.java, "content")
            addIntegerField(IndoorEntity::class.java, "content")
            addIntegerField(LocationCellEntity::class.java, "content")
            addIntegerField(PhoneCallEntity::class.java, "content")
            addIntegerField(PingEntity::class.java, "content")
            addIntegerField(SpeedTestEntity::class.java, "content")
            addIntegerField(TraceRouteEntity::class.java, "content")
            addIntegerField(VideoEntity::class.java, "content")
            addIntegerField(YoutubeEntity::class.java, "content")
            addIntegerField(WebEntity::class.java, "content")
        }
    }

    /**
     * Adds content_id as an integer without a default to the same eleven tables.
     */
    class AddContentIdColumns(connectionSource: ConnectionSource, database: SQLiteDatabase): AddColumnChange(connectionSource, database) {
        override fun migrate() {
            addIntegerField(CellDataEntity::class.java, "content_id")
            addIntegerField(GlobalThroughputEntity::class.java, "content_id")
            addIntegerField(IndoorEntity::class.java, "content_id")
            addIntegerField(LocationCellEntity::class.java, "content_id")
            addIntegerField(PhoneCallEntity::class.java, "content_id")
            addIntegerField(PingEntity::class.java, "content_id")
            addIntegerField(SpeedTestEntity::class.java, "content_id")
            addIntegerField(TraceRouteEntity::class.java, "content_id")
            addIntegerField(VideoEntity::class.java, "content_id")
            addIntegerField(YoutubeEntity::class.java, "content_id")
            addIntegerField(WebEntity::class.java, "content_id")
        }
    }

    //--------- Commons

    abstract class AddColumnChange(
        connectionSource: ConnectionSource,
        private val database: SQLiteDatabase
    ) : WeplanSdkDatabaseChange(connectionSource) {

        /**
         * Adds one column to the table mapped by clazz unless the live schema already has it, so
         * any column step can run again without error. The SQL is built as text and run through
         * the entity's DAO with no bound arguments. For example, addIntegerField(clazz,
         * "first_timestamp", 0) runs ALTER TABLE <table> ADD COLUMN first_timestamp INTEGER
         * DEFAULT 0. SQLite then gives every existing row that default.
         */
        @Suppress("SameParameterValue")
        private fun addColumn(clazz: Class<*>, field: String, type: String, defaultValue: String?) {
            if (!database.hasColumn(clazz, field)) {
                // An SQLException from the ALTER is not caught here. It leaves migrate() and skips
                // the step's remaining columns.
                getBaseDao(clazz)
                    .executeRawNoArgs("ALTER TABLE ${clazz.tableName()} ADD COLUMN $field $type ${defaultClause(defaultValue)}")
            }
        }

        /**
         * The number is written into the DEFAULT clause as it stands, so -1 gives DEFAULT -1. A
         * null value adds the column with no default, and existing rows read NULL.
         */
        protected fun addIntegerField(clazz: Class<*>, field: String, value: Int? = null) {
            addColumn(clazz, field, "INTEGER", value?.toString())
        }

        /**
         * Wraps the value in single quotes so SQLite reads it as a string literal. For example, []
         * becomes DEFAULT '[]' and an empty string becomes DEFAULT ''.
         */
        protected fun addTextField(clazz: Class<*>, field: String, value: String? = null) {
            addColumn(clazz, field, "TEXT", "'$value'")
        }

        /**
         * Returns an empty clause for null, so the ALTER statement ends right after the column
         * type.
         */
        private fun defaultClause(value: String?): String {
            return when (value) {
                null -> ""
                else -> "DEFAULT $value"
            }
        }
    }

    /**
     * Rebuilds a whole table and copies each old row into a new entity object. A subclass supplies
     * a factory for an empty entity and mapRow, which turns one row of the old table into KpiData
     * or null. migrate() is final, so subclasses cannot change the order of rename, create, copy
     * and drop.
     */
    abstract class EntityMigrationChange(
        connectionSource: ConnectionSource,
        private val database: SQLiteDatabase,
        private val createEntityInstance: () -> Any): WeplanSdkDatabaseChange(connectionSource) {

        /**
         * The factory is called once at construction only to learn the entity class, and that
         * object is then discarded. Each copied row later gets its own fresh instance from the
         * same factory.
         */
        private val entityClass: Class<*> = createEntityInstance().javaClass

        final override fun migrate() {
            // Everything runs on the database given at construction, through the private extension
            // below.
            database.migrateTable()
        }

        /**
         * Name given to the renamed table; if tableName() returns ping, the old copy is ping_old.
         */
        private fun oldTableName(clazz: Class<*>): String {
            return "${clazz.tableName()}_old"
        }

        /**
         * Returning null skips the row, and non-null results are copied into the new table.
         */
        abstract fun mapRow(cursor: Cursor): KpiData?

        private fun getOldData(tableName: String = oldTableName(entityClass)): List<KpiData> {
            // Reads every row of the renamed table through mapRow. With three rows where the
            // second maps to null, the list holds two entries. An exception stops the reading, but
            // rows mapped before it are still returned, and a missing table gives an empty list.
            val list = mutableListOf<KpiData>()
            var cursor: Cursor? = null
            try {
                cursor = database.rawQuery("SELECT * FROM `$tableName`", null)
                // moveToFirst returns false on an empty table, so the loop never starts.
                if (cursor != null && cursor.moveToFirst()) {
                    while (true) {
                        mapRow(cursor)
                            ?.apply { list.add(this) }
                        // The loop ends after the final row, either because isLast is true or
                        // because moveToNext reports no further row.
                        if (cursor.isLast || !cursor.moveToNext()) {
                            break
                        }
                    }
                }
            } catch (e: Exception) {

            } finally {
                // The cursor is closed whether the read finished or threw.
                cursor?.close()
            }
            return list
        }

        // Renames the current table, recreates it and copies the old rows into new entities
        private fun SQLiteDatabase.migrateTable() {
            val tableName = entityClass.tableName()
            val tableNameOld = oldTableName(entityClass)
            // Renaming first frees the original name, so createTable builds a new table with the
            // entity's current columns. If the rename fails, for example because ping_old already
            // exists, the error is ignored and the following steps still run.
            try {
                execSQL("ALTER TABLE $tableName RENAME TO $tableNameOld")
            } catch (e: Exception) {

            }
            // createTable creates only when missing, so after a successful rename this builds the
            // new empty table.
            createTable(entityClass)
            val dao = getBaseDao(entityClass)
            // callBatchTasks wraps all inserts and the final drop into one ORMLite batch call.
            dao.callBatchTasks {
                getOldData()
                    .forEach {
                        try {
                            // Each row gets a new entity from the factory. The cast to
                            // SyncableEntity gives access to the three setters, and if it fails,
                            // the catch skips that row.
                            val newEntity = createEntityInstance() as SyncableEntity
                            // The fields are set in a fixed order: SDK info first, then common
                            // info with the row's subscription id, then the entity-specific data,
                            // all taken from the same KpiData.
                            newEntity.setSdkInfo(it.sdkVersion, it.sdkVersionName)
                            newEntity.setCommonInfo(it.subscriptionId, it)
                            newEntity.setCustomData(it)
                            // createOrUpdate inserts the entity, or updates the existing row when
                            // one already has the same id.
                            dao.createOrUpdate(newEntity)
                        } catch (e: Exception) {

                        }
                    }
                try {
                    // The old table is dropped only after every row has been tried, so each row is
                    // read before its source disappears. A failed drop is ignored.
                    execSQL("DROP TABLE $tableNameOld")
                } catch (e: Exception) {

                }
                // The batch callable has to return a value; null is returned because nothing uses
                // the result.
                null
            }
        }
    }
}
