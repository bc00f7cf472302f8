/*
 * Maps one row of the app_cell_traffic table, which holds one app's traffic on one cell, through
 * ORMLite and exposes it as AppCellTraffic. A row is filled in one of two ways: by copying another
 * AppCellTraffic, or by combining a CellSnapshot, an AppUsage and byte counts. Either way the
 * result can then grow through addTraffic. Rich values are flattened for storage: the cell
 * identity and the data-SIM status become JSON strings, while the cell type, coverage, network and
 * connection type become ints. The override getters rebuild typed objects from these columns on
 * each read and return an empty string when a provider column is null.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AppCellTraffic
import com.zalrobex.weplansdk.AppUsage
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.CellSdk
import com.zalrobex.weplansdk.CellSnapshot
import com.zalrobex.weplansdk.ConnectionInfo
import com.zalrobex.weplansdk.ConnectionType
import com.zalrobex.weplansdk.DataSimConnectionStatus
import com.zalrobex.weplansdk.WifiInfoSnapshot
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "app_cell_traffic")
internal class AppCellTrafficEntity: AppCellTraffic, (AppCellTraffic) -> AppCellTrafficEntity,
    (Int, CellSnapshot, WeplanDate, AppUsage, Long, Long, Int) -> AppCellTrafficEntity {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    var id: Int = 0
        private set

    @DatabaseField(columnName = "cell_id")
    override var cellId: Long = 0
        private set

    /**
     * Holds JSON. It is decoded against cellSdk in the cellIdentity getter, so it is only
     * meaningful together with cellType.
     */
    @DatabaseField(columnName = "cell_identity")
    private var cellIdentityValue: String? = null

    @DatabaseField(columnName = "subscription_id")
    override var subscriptionId: Int = 0
        private set

    /**
     * An int code that is resolved to a CellSdk only through cellSdkLazy.
     */
    @DatabaseField(columnName = "cell_type")
    private var cellType:Int = 0

    @DatabaseField(columnName = "id_ip_range")
    override var idIpRange: Int = 0
        private set

    /**
     * These three columns stay null on a fresh entity, or after copying a non-WIFI record, and
     * their getters then return an empty string.
     */
    @DatabaseField(columnName = "provider_ip_range")
    private var providerIpRangeValue: String? = null

    @DatabaseField(columnName = "provider_range_start")
    private var providerRangeStart: String? = null

    @DatabaseField(columnName = "provider_range_end")
    private var providerRangeEnd: String? = null

    @DatabaseField(columnName = "data_sim_connection_status")
    private var dataSimConnectionStatusValue: String? = null

    @DatabaseField(columnName = "connection_type")
    private var connectionTypeValue: Int = 0

    /**
     * Computed on first read and never again, so it reflects cellType as it was at that moment.
     * ORMLite fills the fields before any getter runs, so rows loaded from the table resolve the
     * stored type.
     */
    private val cellSdkLazy = lazy { CellSdk.get(cellType) }

    private val cellSdk: CellSdk
        get() = cellSdkLazy.value

    @DatabaseField(columnName = "coverage_type")
    private var coverageType: Int = 0

    @DatabaseField(columnName = "network_type")
    private var networkType: Int = 0

    @DatabaseField(columnName = "app_uid")
    override var appUid: Int = 0
        private set

    @DatabaseField(columnName = "app_package")
    override var appPackage: String? = null
        private set

    @DatabaseField(columnName = "app_name")
    override var appName: String? = null
        private set

    @DatabaseField(columnName = "duration")
    override var duration: Long = 0
        private set

    @DatabaseField(columnName = "bytes_in")
    override var bytesIn: Long = 0
        private set

    @DatabaseField(columnName = "bytes_out")
    override var bytesOut: Long = 0
        private set

    /**
     * Stored apart from timeZone. The dateTime getter joins the two again into one WeplanDate.
     */
    @DatabaseField(columnName = "timestamp")
    private var timestamp: Long = 0

    @DatabaseField(columnName = "timezone")
    private var timeZone: String? = null

    @DatabaseField(columnName = "granularity")
    override var granularity: Int = 0
        private set

    /**
     * Neither invoke overload sets these two fields, so new rows keep the defaults declared here.
     */
    @DatabaseField(columnName = "sdk_version")
    override var sdkVersion: Int = 323
        private set

    @DatabaseField(columnName = "sdk_version_name")
    private var sdkVersionName: String = "2.25.7"

    override fun getSdkVersionName(): String = sdkVersionName

    override val isDataSimEnabled: Boolean
        get() = super.isDataSimEnabled

    /**
     * Copies every field from another record. idIpRange is copied whatever the connection type,
     * but the provider name and range are not.
     */
    override fun invoke(appCellTraffic: AppCellTraffic): AppCellTrafficEntity {
        subscriptionId = appCellTraffic.subscriptionId
        appUid = appCellTraffic.appUid
        appPackage = appCellTraffic.appPackage
        appName = appCellTraffic.appName
        cellId = appCellTraffic.cellId
        cellType = appCellTraffic.cellSdkInfo.type
        cellIdentityValue = appCellTraffic.cellIdentity?.toJsonString()
        idIpRange = appCellTraffic.idIpRange
        bytesIn = appCellTraffic.bytesIn
        bytesOut = appCellTraffic.bytesOut
        networkType = appCellTraffic.networkCoverage.networkType
        coverageType = appCellTraffic.networkCoverage.coverage.value
        connectionTypeValue = appCellTraffic.connectionType.value
        duration = appCellTraffic.duration
        granularity = appCellTraffic.granularity
        timestamp = appCellTraffic.dateTime.millis
        timeZone = appCellTraffic.dateTime.timezone
        dataSimConnectionStatusValue = appCellTraffic.dataSimConnectionStatus.toJsonString()
        // The provider strings are taken only for WIFI. For any other connection type they keep
        // their previous values, which on a new entity are null and read back as an empty string.
        if(connectionTypeValue == ConnectionType.WIFI.value) {
            providerIpRangeValue = appCellTraffic.providerIpRange
            providerRangeStart = appCellTraffic.ipRangeStart
            providerRangeEnd = appCellTraffic.ipRangeEnd
        }
        return this
    }

    // Accumulates traffic and takes the wifi provider range when the snapshot knows it
    fun addTraffic(incomingBytes: Long, outgoingBytes: Long, session: Long, wifiInfoSnapshot: WifiInfoSnapshot?) {
        // The counters add up across calls, so two calls of 100 incoming bytes each raise bytesIn
        // by 200, and duration grows by each session.
        bytesIn += incomingBytes
        bytesOut += outgoingBytes
        duration+= session
        wifiInfoSnapshot?.apply {
            // A null snapshot, or one without provider info, leaves all four provider fields
            // unchanged.
            if(this.hasWifiProviderInfo()) {
                idIpRange = wifiProviderId
                providerIpRangeValue = wifiProviderName
                providerRangeStart = ipRangeStart
                providerRangeEnd = ipRangeEnd
            }
        }
    }

    /**
     * Builds the row from the snapshot's primary cell only. Unlike the copy overload, it always
     * sets the provider fields, using 0 and empty strings when wifiProviderInfo is null. The
     * duration comes from the snapshot, not from a parameter.
     */
    override fun invoke(subscriptionId: Int,
                        cellSnapshot: CellSnapshot,
                        datetime: WeplanDate,
                        appUsage: AppUsage,
                        bytesIn: Long,
                        bytesOut: Long,
                        granularity: Int
    ): AppCellTrafficEntity {
        this.subscriptionId = subscriptionId
        appUid = appUsage.uid
        appPackage = appUsage.packageName
        appName = appUsage.appName
        cellId = cellSnapshot.primaryCell.cellId
        cellType = cellSnapshot.primaryCell.cellSdk.type
        cellIdentityValue = cellSnapshot.primaryCell.cellIdentity?.toJsonString()
        idIpRange = cellSnapshot.wifiProviderInfo?.wifiProviderId ?: 0
        providerIpRangeValue = cellSnapshot.wifiProviderInfo?.wifiProviderName ?: ""
        providerRangeStart = cellSnapshot.wifiProviderInfo?.ipRangeStart ?: ""
        providerRangeEnd = cellSnapshot.wifiProviderInfo?.ipRangeEnd ?: ""
        this.bytesIn = bytesIn
        this.bytesOut = bytesOut
        networkType = cellSnapshot.networkCoverage.networkType
        coverageType = cellSnapshot.networkCoverage.coverage.value
        connectionTypeValue = cellSnapshot.connectionType.value
        duration = cellSnapshot.duration
        this.granularity = granularity
        timestamp= datetime.millis
        timeZone= datetime.timezone
        dataSimConnectionStatusValue = cellSnapshot.dataSimConnectionStatus.toJsonString()
        return this
    }

    /**
     * Falls back to the AppCellTraffic default, which is built on the dateTime getter below.
     */
    override val date: WeplanDate get() = super.date

    override val dateTime: WeplanDate get() = WeplanDate(timestamp, timeZone)
    /**
     * Decodes on every read using the lazily resolved cell type, and nothing is cached.
     */
    override val cellIdentity: CellIdentity get() = CellIdentity.fromJsonString(cellSdk,cellIdentityValue)
    override val cellSdkInfo: CellSdk get() = cellSdk
    /**
     * A row without a stored status, with a null column, reads as Unknown.
     */
    override val dataSimConnectionStatus: DataSimConnectionStatus
        get() =
            dataSimConnectionStatusValue?.let { DataSimConnectionStatus.fromJsonString(it) }
                ?: DataSimConnectionStatus.Unknown
    override val connectionType: ConnectionType
        get() = ConnectionType.get(connectionTypeValue)

    override val ipRangeStart: String get() = providerRangeStart ?: ""
    override val ipRangeEnd: String get() = providerRangeEnd ?: ""

    /**
     * Rebuilt on each read from the two stored ints. coverageType holds the coverage's value, not
     * the object.
     */
    override val networkCoverage: ConnectionInfo get() = ConnectionInfo.get(networkType, coverageType)
    override val providerIpRange: String
        get() = providerIpRangeValue ?: ""
}
