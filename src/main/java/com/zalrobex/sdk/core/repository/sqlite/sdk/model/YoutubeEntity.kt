/*
 * Stores one YouTube playback measurement as a row of the "youtube" table. setCustomData breaks a
 * YoutubeSnapshot into plain columns: ints for the origin and player error, strings for ids, and
 * JSON text for params, result and opinion score. The overriding getters rebuild the domain
 * objects from those columns on every read. updateOpinionScore later replaces only the score
 * column, so a stored record can gain a rating after it was first filled.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeParams
import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeResult
import com.zalrobex.weplansdk.GenBytesEstimable
import com.zalrobex.weplansdk.KpiOrigin
import com.zalrobex.weplansdk.KpiSyncable
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.PlayerError
import com.zalrobex.weplansdk.YoutubeSnapshot
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "youtube")
class YoutubeEntity : EventSyncableEntity<YoutubeSnapshot>(), GenBytesEstimable,
    KpiSyncable {
    /**
     * The estimate comes from GenBytesEstimable.calculate applied to this entity, so it is
     * recomputed on each access.
     */
    override val genBytesUsedEstimated: Long get() = GenBytesEstimable.calculate(this)

    /**
     * These names are the column names used by the annotations below, so changing one changes
     * which column each value is stored in.
     */
    object Field {
        const val HOST_TEST_ID = "hostTestId"
        const val VIDEO_ID = "videoId"
        const val ORIGIN = "origin"
        const val PARAMS = "params"
        const val RESULT = "result"
        const val OPINION_SCORE = "opinion_score"
        const val PLAYER_ERROR = "player_error"
    }

    @DatabaseField(columnName = Field.HOST_TEST_ID)
    private var hostTestIdValue: String = ""
    override val hostTestId: String get() = hostTestIdValue

    val id
        get() = rowId

    @DatabaseField(columnName = Field.ORIGIN)
    private var originValue: Int = KpiOrigin.Unknown.value
    override val origin: KpiOrigin get() = KpiOrigin.fromValue(originValue)

    @DatabaseField(columnName = Field.VIDEO_ID)
    private var videoIdValue: String = ""
    override val idVideo: String get() = videoIdValue

    @DatabaseField(columnName = Field.PARAMS)
    private var paramsJson: String? = null
    /**
     * A null params column yields the shared default params instance instead of null, so params is
     * non-null even for rows that have no params column value.
     */
    override val params: YoutubeParams
        get() = paramsJson?.let { YoutubeParams.fromJsonString(it) } ?: YoutubeParams.DefaultYoutubeParams.instance

    @DatabaseField(columnName = Field.PLAYER_ERROR)
    private var playerErrorCode: Int? = null
    override val error: PlayerError? get() = playerErrorCode?.let { PlayerError.fromCode(it) }

    @DatabaseField(columnName = Field.OPINION_SCORE)
    private var opinionScoreJson: String? = null
    /**
     * Unlike result and params, the raw column is passed to fromJsonString even when it is null.
     */
    override val opinionScore: OpinionScore? get() = OpinionScore.fromJsonString(opinionScoreJson)

    @DatabaseField(columnName = Field.RESULT)
    private var resultJson: String? = null
    override val result: YoutubeResult? get() = resultJson?.let { YoutubeResult.fromJsonString(it) }

    /**
     * Every column is overwritten from the snapshot. Params are always serialized, while a missing
     * opinion score, result or error clears its column to null.
     */
    override fun setCustomData(syncableInfo: YoutubeSnapshot) {
        originValue = syncableInfo.origin.value
        hostTestIdValue = syncableInfo.hostTestId
        opinionScoreJson = syncableInfo.opinionScore?.toJsonString()
        videoIdValue = syncableInfo.idVideo
        paramsJson = syncableInfo.params.toJsonString()
        resultJson = syncableInfo.result?.toJsonString()
        playerErrorCode = syncableInfo.error?.code
    }

    /**
     * Only the opinion score column changes here, and persisting the row is left to the caller.
     */
    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        opinionScoreJson = opinionScoreInfo.toJsonString()
    }
}
