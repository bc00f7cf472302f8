/*
 * Keeps one row of usage counters in the kpi_usage table, identified by a KPI key, a timestamp and
 * a connection type code. initData sets those three columns, addConsumption adds deltas to the six
 * counters, and the overridden properties expose the stored values through KpiUsageReadable.
 * kpiMetaData and connection are computed once and cached, so initData must run, or the row be
 * loaded, before either is first read.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.ConnectionType
import com.zalrobex.weplansdk.KpiMetaData
import com.zalrobex.weplansdk.KpiUsageReadable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The empty constructor lets ORMLite create instances when it loads rows.
 */
@DatabaseTable(tableName = "kpi_usage")
internal class KpiUsageEntity() : KpiUsageReadable {

    object Field {
        const val ID = "_id"
        const val KPI = "kpi"
        const val TIMESTAMP = "timestamp"
        const val CONNECTION = "connection"
        const val EVENT_COUNT = "event_count"
        const val BYTES_GEN = "bytes_gen"
        const val BYTES_SYNC = "bytes_sync"
        const val BYTES_ANALYTICS_GEN = "bytes_analytics_gen"
        const val BYTES_ANALYTICS_SYNC = "bytes_analytics_sync"
        const val COUNT_ANALYTICS_EVENT = "count_analytics_event"
    }

    /**
     * With generatedId the database assigns the id when it is 0; allowGeneratedIdInsert also lets
     * a row be inserted with its id already set.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = Field.ID)
    private var id: Int = 0

    @DatabaseField(columnName = Field.KPI)
    private var kpi: String = ""
    /**
     * The lazy reads kpi at first access; reading kpiMetaData before initData caches the lookup
     * for an empty key for the life of this object.
     */
    private val kpiMetaDataLazy = lazy { KpiMetaData.fromKey(kpi) }

    @DatabaseField(columnName = Field.TIMESTAMP)
    private var timestamp: Long = 0

    @DatabaseField(columnName = Field.CONNECTION)
    private var connectionType: Int = 0
    /**
     * Cached the same way as the KPI metadata: a connectionType changed after the first read is
     * not reflected.
     */
    private val connectionLazy = lazy {
        ConnectionType.fromValue(connectionType)
    }

    @DatabaseField(columnName = Field.EVENT_COUNT)
    private var eventCountValue: Int = 0

    @DatabaseField(columnName = Field.BYTES_GEN)
    private var bytesGenValue: Long = 0L

    @DatabaseField(columnName = Field.BYTES_SYNC)
    private var bytesSyncValue: Long = 0L

    @DatabaseField(columnName = Field.BYTES_ANALYTICS_GEN)
    private var bytesAnalyticsGenValue: Long = 0L

    @DatabaseField(columnName = Field.BYTES_ANALYTICS_SYNC)
    private var bytesAnalyticsSyncValue: Long = 0L

    @DatabaseField(columnName = Field.COUNT_ANALYTICS_EVENT)
    private var countAnalyticsEvents: Int = 0

    fun initData(kpiKey: String, timestamp: Long, connectionType: Int) {
        this.kpi = kpiKey
        this.timestamp = timestamp
        this.connectionType = connectionType
    }

    fun getId(): Int = id
    /**
     * The raw timestamp is passed through WeplanDate.toLocalDate on each read, so only the
     * converted date is exposed.
     */
    override val date: WeplanDate
        get() = WeplanDate(timestamp).toLocalDate()
    override val kpiMetaData: KpiMetaData get() = kpiMetaDataLazy.value
    override val connection: ConnectionType get() = connectionLazy.value
    override val eventCount: Int get() = eventCountValue
    override val bytesGen: Long get() = bytesGenValue
    override val bytesSync: Long get() =  bytesSyncValue
    override val bytesAnalyticsGen: Long get() = bytesAnalyticsGenValue
    override val bytesAnalyticsSync: Long get() =  bytesAnalyticsSyncValue
    override val eventAnalyticsCount: Int get() = countAnalyticsEvents

    /**
     * Adds each argument to its running total, e.g. eventCount 3 then 2 gives 5. Negative
     * arguments lower the totals, and Kotlin's Int and Long addition wraps on overflow without an
     * error. Nothing here writes to the database.
     */
    fun addConsumption(
        eventCount: Int,
        bytesGen: Long,
        bytesSync: Long,
        bytesAnalyticsGen: Long,
        bytesAnalyticsSync: Long,
        countAnalyticsEvent: Int
    ) {
        eventCountValue += eventCount
        bytesGenValue += bytesGen
        bytesSyncValue += bytesSync
        bytesAnalyticsGenValue += bytesAnalyticsGen
        bytesAnalyticsSyncValue += bytesAnalyticsSync
        countAnalyticsEvents += countAnalyticsEvent
    }
}
