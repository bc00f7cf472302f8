/*
 * Stores one video test snapshot as a row of the video table. The host test id and the origin code
 * are kept as plain columns, and the opinion score and video analysis are kept as JSON text.
 * setCustomData fills the fields from a VideoSnapshot. The getters parse the JSON on every call,
 * and getVideoAnalysis falls back to VideoAnalysis.Default.instance when its column is null.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.KpiOrigin
import com.zalrobex.weplansdk.KpiSyncable
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.VideoAnalysis
import com.zalrobex.weplansdk.VideoSnapshot
import com.zalrobex.weplansdk.VideoSyncable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "video")
class VideoEntity: EventSyncableEntity<VideoSnapshot>(), VideoSyncable, KpiSyncable {

    object Field {
        const val HOST_TEST_ID: String = "hostTestId"
        const val ORIGIN: String = "origin"
        const val OPINION_SCORE: String = "opinion_score"
        const val VIDEO: String = "video"
    }
    
    @DatabaseField(columnName = Field.HOST_TEST_ID)
    private var hostTestId: String = ""
    
    /**
     * The field is named kpiOrigin but maps to the origin column; it holds KpiOrigin's integer
     * code.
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
     * Replaces the stored score JSON, so the next getOpinionScore call returns the updated value.
     */
    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        this.opinionScore = opinionScoreInfo.toJsonString()
    }

    @DatabaseField(columnName = Field.VIDEO)
    private var video: String? = null

    override fun getVideoAnalysis(): VideoAnalysis {
        return video?.let { VideoAnalysis.fromJsonString(it) } ?: VideoAnalysis.Default.instance
    }

    override fun setCustomData(syncableInfo: VideoSnapshot) {
        this.hostTestId = syncableInfo.getHostTestId()
        this.kpiOrigin = syncableInfo.getOrigin().code
        this.opinionScore = syncableInfo.getOpinionScore()?.toJsonString()
        // The video analysis is serialized without a null check, while the opinion score above
        // stays null when the snapshot has none.
        this.video = syncableInfo.getVideoAnalysis().toJsonString()
    }

    override val id: Int
        get() = rowId
    
    /**
     * Uses the toDebugString default from VideoSyncable, named explicitly among the supertypes.
     */
    override fun toDebugString(): String = super<VideoSyncable>.toDebugString()
    
}
