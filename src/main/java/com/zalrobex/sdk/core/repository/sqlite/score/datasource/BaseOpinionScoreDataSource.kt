/*
 * A closed set of opinion-score data sources, one subclass for each test entity table. Each
 * subclass passes its entity class, together with the SdkDatabaseHelper instance for the given
 * context, to DefaultOpinionScoreDataSource. DefaultScoreRepository creates one of these
 * subclasses for each supported DataType.
 */
package com.zalrobex.sdk.core.repository.sqlite.score.datasource

import android.content.Context
import com.zalrobex.sdk.core.database.sdk.SdkDatabaseHelper
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.TraceRouteEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.YoutubeEntity
import com.zalrobex.weplansdk.KpiSyncable

sealed class BaseOpinionScoreDataSource<RAW : KpiSyncable>(context: Context,
                                                           clazz: Class<RAW>)
    : DefaultOpinionScoreDataSource<RAW>(clazz,
    SdkDatabaseHelper.getInstance(context)
) {

    /**
     * Each subclass only fixes RAW and its Class token. All query and write logic is inherited, so
     * adding a table means adding a subclass here and a matching DataType branch.
     */
    class SpeedTest(context: Context): BaseOpinionScoreDataSource<SpeedTestEntity>(context, SpeedTestEntity::class.java)
    class Video(context: Context): BaseOpinionScoreDataSource<VideoEntity>(context, VideoEntity::class.java)
    class Youtube(context: Context): BaseOpinionScoreDataSource<YoutubeEntity>(context, YoutubeEntity::class.java)
    class Web(context: Context): BaseOpinionScoreDataSource<WebEntity>(context, WebEntity::class.java)
    class Ping(context: Context): BaseOpinionScoreDataSource<PingEntity>(context, PingEntity::class.java)
    class TraceRoute(context: Context): BaseOpinionScoreDataSource<TraceRouteEntity>(context, TraceRouteEntity::class.java)
}
