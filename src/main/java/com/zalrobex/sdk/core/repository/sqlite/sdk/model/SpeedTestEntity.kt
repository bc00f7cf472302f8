/*
 * Stores one speed test snapshot as a row of the speedtest table, turning each nested value into
 * its own JSON text column. setCustomData copies a SpeedTestSnapshot into the private fields, and
 * the getters rebuild typed objects from those strings on every call, so the row can be read back
 * through SpeedTestInfo. The test point and connection config fall back to their Default instances
 * when their column is null. The opinion score, ping, latency, download and upload values stay
 * nullable. The opinion score can also be replaced later through updateOpinionScore.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadSpeedTestStreamResult
import com.zalrobex.weplansdk.ConnectionConfig
import com.zalrobex.weplansdk.KpiOrigin
import com.zalrobex.weplansdk.KpiSyncable
import com.zalrobex.weplansdk.LatencyHttpInfo
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.PingIcmpInfo
import com.zalrobex.weplansdk.SpeedTestData
import com.zalrobex.weplansdk.SpeedTestInfo
import com.zalrobex.weplansdk.SpeedTestSnapshot
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "speedtest")
class SpeedTestEntity: EventSyncableEntity<SpeedTestSnapshot>(), SpeedTestInfo, KpiSyncable {

    /**
     * Column names used by the DatabaseField annotations below; changing one changes which table
     * column the ORM maps that field to.
     */
    object Field {
        const val SERVER = "server"
        const val HOST_TEST_ID = "hostTestId"
        const val CONFIG = "config"
        const val ORIGIN = "origin"
        const val OPINION_SCORE = "opinion_score"
        const val PING_ICMP = "ping_icmp"
        const val PING = "ping"
        const val DOWNLOAD = "download"
        const val UPLOAD = "upload"
    }

    //region Properties
    @DatabaseField(columnName = Field.SERVER)
    private var server: String? = null

    /**
     * Starts as an empty string, unlike the nullable JSON columns, and holds that value until
     * setCustomData copies in the snapshot's host test id.
     */
    @DatabaseField(columnName = Field.HOST_TEST_ID)
    private var hostTestId: String = ""

    @DatabaseField(columnName = Field.CONFIG)
    private var config: String? = null

    /**
     * Holds KpiOrigin as its integer code, starting at the Unknown code; getOrigin turns it back
     * into an enum value with KpiOrigin.fromCode.
     */
    @DatabaseField(columnName = Field.ORIGIN)
    private var origin: Int = KpiOrigin.Unknown.code

    @DatabaseField(columnName = Field.OPINION_SCORE)
    private var opinionScore: String? = null

    @DatabaseField(columnName = Field.PING_ICMP)
    private var pingIcmp: String? = null

    @DatabaseField(columnName = Field.PING)
    private var ping: String? = null

    @DatabaseField(columnName = Field.DOWNLOAD)
    private var download: String? = null

    @DatabaseField(columnName = Field.UPLOAD)
    private var upload: String? = null
    //endregion

    override fun setCustomData(syncableInfo: SpeedTestSnapshot) {
        this.hostTestId = syncableInfo.getHostTestId()
        this.origin = syncableInfo.getOrigin().code
        this.opinionScore = syncableInfo.getOpinionScore()?.toJsonString()
        this.server = syncableInfo.getTestPoint().toJsonString()
        this.config = syncableInfo.getConfig().toJsonString()
        // Optional results pass through safe calls, so a test with no upload stores null in the
        // upload column, and speedTest.uploadResult reads back null for it.
        this.pingIcmp = syncableInfo.speedTest.pingIcmpInfo?.toJsonString()
        this.ping = syncableInfo.speedTest.latencyHttpInfo?.toJsonString()
        this.download = syncableInfo.speedTest.downloadResult?.toJsonString()
        this.upload = syncableInfo.speedTest.uploadResult?.toJsonString()
    }

    override val id: Int
        get() = rowId

    /**
     * Uses the toDebugString default declared in SpeedTestInfo, named explicitly among the
     * supertypes.
     */
    override fun toDebugString(): String = super<SpeedTestInfo>.toDebugString()

    override fun getHostTestId(): String = this.hostTestId

    override fun getOrigin(): KpiOrigin {
        return KpiOrigin.fromCode(this.origin)
    }

    override fun getOpinionScore(): OpinionScore? {
        return OpinionScore.fromJsonString(this.opinionScore)
    }

    /**
     * Replaces the stored opinion score JSON; getOpinionScore parses the new string on its next
     * call.
     */
    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        this.opinionScore = opinionScoreInfo.toJsonString()
    }

    override fun getTestPoint(): TestPoint {
        // A null server column gives TestPoint.Default.instance instead of null, so callers get a
        // usable test point even for a row written without one.
        return server?.let { TestPoint.fromJsonString(it) } ?: TestPoint.Default.instance
    }

    override fun getConfig(): ConnectionConfig {
        return config?.let { ConnectionConfig.fromJsonString(it) } ?: ConnectionConfig.Default.instance
    }

    /**
     * Each read builds a new anonymous SpeedTestData, and its initializers parse all four JSON
     * columns at that moment. A caller that needs several results should keep one instance rather
     * than read speedTest repeatedly.
     */
    override val speedTest: SpeedTestData
        get() = object: SpeedTestData {
            override val pingIcmpInfo: PingIcmpInfo? = pingIcmp?.let { PingIcmpInfo.fromJsonString(it) }
            override val latencyHttpInfo: LatencyHttpInfo? = ping?.let { LatencyHttpInfo.fromJsonString(it) }
            override val downloadResult: DownloadSpeedTestStreamResult? = download?.let { DownloadSpeedTestStreamResult.fromJsonString(it) }
            override val uploadResult: UploadSpeedTestStreamResult? = upload?.let { UploadSpeedTestStreamResult.fromJsonString(it) }
        }
    }
