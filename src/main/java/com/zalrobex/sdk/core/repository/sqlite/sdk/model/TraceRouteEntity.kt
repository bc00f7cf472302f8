/*
 * Stores one trace route snapshot as a row of the traceroute table. setCustomData copies the host
 * test id, the origin code and the destination as plain values, and it turns params, result,
 * error, analysis and opinion score into JSON strings. The getters parse those strings back on
 * each call. Params fall back to TraceRouteParams.Default.instance when their column is null.
 * Result, error and analysis stay nullable, so each of them can be absent without affecting the
 * others.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteAnalysis
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteError
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteResult
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteParams
import com.zalrobex.weplansdk.KpiOrigin
import com.zalrobex.weplansdk.KpiSyncable
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.TraceRouteSnapshot
import com.zalrobex.weplansdk.TraceRouteSyncable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "traceroute")
class TraceRouteEntity: EventSyncableEntity<TraceRouteSnapshot>(), TraceRouteSyncable, KpiSyncable {

    /**
     * Column names shared by the annotations below; each constant fixes the table column that its
     * field is read from and written to.
     */
    object Field {
        const val HOST_TEST_ID = "hostTestId"
        const val ORIGIN = "origin"
        const val OPINION_SCORE = "opinion_score"
        const val DESTINATION = "destination"
        const val PARAMS = "params"
        const val RESULT = "result"
        const val ERROR = "error"
        const val ANALYSIS = "analysis"
    }

    @DatabaseField(columnName = Field.HOST_TEST_ID)
    private var hostTestId: String = ""

    /**
     * The origin is stored as its integer code and stays at the Unknown code until setCustomData
     * runs.
     */
    @DatabaseField(columnName = Field.ORIGIN)
    private var origin: Int = KpiOrigin.Unknown.code

    @DatabaseField(columnName = Field.OPINION_SCORE)
    private var opinionScore: String? = null

    /**
     * Plain text rather than JSON, copied straight from the snapshot; getDestination returns it
     * unchanged.
     */
    @DatabaseField(columnName = Field.DESTINATION)
    private var destination: String = ""

    @DatabaseField(columnName = Field.PARAMS)
    private var params: String? = null

    @DatabaseField(columnName = Field.RESULT)
    private var result: String? = null

    @DatabaseField(columnName = Field.ERROR)
    private var error: String? = null

    @DatabaseField(columnName = Field.ANALYSIS)
    private var analysis: String? = null

    override fun setCustomData(syncableInfo: TraceRouteSnapshot) {
        this.hostTestId = syncableInfo.getHostTestId()
        this.origin = syncableInfo.getOrigin().code
        this.opinionScore = syncableInfo.getOpinionScore()?.toJsonString()

        this.destination = syncableInfo.getDestination()
        this.params = syncableInfo.getParams().toJsonString()
        // A missing result, error or analysis is stored as a null column, and the matching getter
        // reads it back as null rather than as a default.
        this.result = syncableInfo.getResult()?.toJsonString()
        this.error = syncableInfo.getError()?.toJsonString()
        this.analysis = syncableInfo.getAnalysis()?.toJsonString()
    }

    override fun getHostTestId(): String =hostTestId

    override fun getOrigin(): KpiOrigin = KpiOrigin.fromCode(origin)

    override fun getOpinionScore(): OpinionScore? {
        return OpinionScore.fromJsonString(opinionScore)
    }

    /**
     * Replaces the stored opinion score JSON; getOpinionScore parses this new string the next time
     * it is called.
     */
    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        this.opinionScore = opinionScoreInfo.toJsonString()
    }

    override fun getDestination(): String {
        return destination
    }

    override fun getParams(): TraceRouteParams {
        // The default params replace a null column, so getParams returns a non-null value even for
        // a row written without params.
        return params?.let { TraceRouteParams.fromJsonString(it) } ?: TraceRouteParams.Default.instance
    }

    override fun getResult(): TraceRouteResult? {
        return result?.let { TraceRouteResult.fromJsonString(it) }
    }

    override fun getError(): TraceRouteError? {
        return error?.let { TraceRouteError.fromJsonString(it) }
    }

    override fun getAnalysis(): TraceRouteAnalysis? {
        return analysis?.let { TraceRouteAnalysis.fromJsonString(it) }
    }

    /**
     * The syncable id is the row id of the stored entity.
     */
    override val id: Int
        get() = rowId
}
