/*
 * Stores one web test snapshot as a row of the web table. The host test id and the origin code are
 * kept as plain columns, and the opinion score and web analysis are kept as JSON text.
 * setCustomData fills the fields from a WebSnapshot. The getters parse that text on each call, and
 * getWebAnalysis falls back to WebAnalysis.Default.instance when the web column is null.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.KpiOrigin
import com.zalrobex.weplansdk.KpiSyncable
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.WebAnalysis
import com.zalrobex.weplansdk.WebSnapshot
import com.zalrobex.weplansdk.WebSyncable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "web")
class WebEntity: EventSyncableEntity<WebSnapshot>(), WebSyncable, KpiSyncable {

    object Field {
        const val HOST_TEST_ID: String = "hostTestId"
        const val ORIGIN: String = "origin"
        const val OPINION_SCORE: String = "opinion_score"
        const val WEB: String = "web"
    }
    
    @DatabaseField(columnName = Field.HOST_TEST_ID)
    private var hostTestId: String = ""
    
    /**
     * Named kpiOrigin in code but written to the origin column as KpiOrigin's integer code; it
     * defaults to Unknown.
     */
    @DatabaseField(columnName = Field.ORIGIN)
    private var kpiOrigin: Int = KpiOrigin.Unknown.code

    override fun getHostTestId(): String = this.hostTestId

    override fun getOrigin(): KpiOrigin {
        return KpiOrigin.fromCode(this.kpiOrigin)
    }
    
    @DatabaseField(columnName = Field.OPINION_SCORE)
    private var opinionScore: String? = null

    override fun getOpinionScore(): OpinionScore? {
        return OpinionScore.fromJsonString(this.opinionScore)
    }

    /**
     * Overwrites the opinion score JSON, and getOpinionScore parses the replacement on its next
     * call.
     */
    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        this.opinionScore = opinionScoreInfo.toJsonString()
    }

    @DatabaseField(columnName = Field.WEB)
    private var web: String? = null

    override fun getWebAnalysis(): WebAnalysis {
        // A null web column yields the default analysis, so callers get a non-null WebAnalysis
        // even for a row written without one.
        return web?.let { WebAnalysis.fromJsonString(it) } ?: WebAnalysis.Default.instance
    }

    override fun setCustomData(syncableInfo: WebSnapshot) {
        this.hostTestId = syncableInfo.getHostTestId()
        this.kpiOrigin = syncableInfo.getOrigin().code
        this.opinionScore = syncableInfo.getOpinionScore()?.toJsonString()
        // The web analysis is serialized without a null check, while a missing opinion score above
        // leaves its column null.
        this.web = syncableInfo.getWebAnalysis().toJsonString()
    }

    override val id: Int
        get() = rowId
    
    /**
     * Uses the toDebugString default declared in WebSyncable, named explicitly among the
     * supertypes.
     */
    override fun toDebugString(): String = super<WebSyncable>.toDebugString()

}
