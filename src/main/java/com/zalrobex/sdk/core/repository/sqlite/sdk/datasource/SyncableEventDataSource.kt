/*
 * Groups the SQLite data sources for each syncable event type under one sealed class, pairing an
 * entity type with the snapshot type it holds. Each subclass only binds those two types and passes
 * the base constructor a lambda that makes an empty entity of its type. Because the class is
 * sealed, the direct subclasses listed here are the whole set. LocationCell and Ping are abstract,
 * so only concrete subclasses of them can be created. LocationCell also takes on the
 * LocationCellRepository contract and leaves getLatest to those subclasses.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SyncableEventSdkDataOrmLiteDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.GlobalThroughputEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.IndoorEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.TraceRouteEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.YoutubeEntity
import com.zalrobex.weplansdk.GlobalThroughputSnapshot
import com.zalrobex.weplansdk.IndoorSnapshot
import com.zalrobex.weplansdk.LatestLocationCell
import com.zalrobex.weplansdk.LocationCellRepository
import com.zalrobex.weplansdk.LocationCellSnapshot
import com.zalrobex.weplansdk.PhoneCallSnapshot
import com.zalrobex.weplansdk.PingSnapshot
import com.zalrobex.weplansdk.SdkSubscription
import com.zalrobex.weplansdk.SpeedTestSnapshot
import com.zalrobex.weplansdk.SyncableInfo
import com.zalrobex.weplansdk.TraceRouteSnapshot
import com.zalrobex.weplansdk.VideoSnapshot
import com.zalrobex.weplansdk.WebSnapshot
import com.zalrobex.weplansdk.YoutubeSnapshot

/**
 * ENTITY must be a SyncableEntity of the same SNAPSHOT type, so an entity can only be paired with
 * its own snapshot type.
 */
sealed class SyncableEventDataSource<ENTITY: SyncableEntity<SNAPSHOT>, SNAPSHOT: SyncableInfo>(
    context: Context,
    createModelInstance: () -> ENTITY) : SyncableEventSdkDataOrmLiteDataSource<ENTITY, SNAPSHOT>(context, createModelInstance) {

    /**
     * Each concrete subclass needs only a Context; its lambda returns a new empty entity on every
     * call instead of sharing one instance.
     */
    class Video(context: Context):
        SyncableEventDataSource<VideoEntity, VideoSnapshot>(context, { VideoEntity() })

    class Web(context: Context):
        SyncableEventDataSource<WebEntity, WebSnapshot>(context, { WebEntity() })

    /**
     * Abstract: a concrete subclass must implement getLatest before it can be created.
     */
    abstract class LocationCell(context: Context):
        SyncableEventDataSource<LocationCellEntity, LocationCellSnapshot>(context, { LocationCellEntity() }), LocationCellRepository {
        // Implementations receive the current SIM subscription, a date range bounded by
        // allowedDateRangeStart and allowedDateRangeEnd, a maximum number of cells and a SIM state
        // string. They may return null.
        abstract override fun getLatest(
            currentSim: SdkSubscription,
            allowedDateRangeStart: Long,
            allowedDateRangeEnd: Long,
            maxNumberOfCells: Long,
            simState: String
        ): LatestLocationCell?
    }

    class PhoneCall(context: Context):
        SyncableEventDataSource<PhoneCallEntity, PhoneCallSnapshot>(context, { PhoneCallEntity() })

    /**
     * Ping declares no abstract members of its own here, yet it is abstract, so it cannot be
     * created directly and needs a subclass.
     */
    abstract class Ping(context: Context):
        SyncableEventDataSource<PingEntity, PingSnapshot>(context, { PingEntity() })

    class SpeedTest(context: Context):
        SyncableEventDataSource<SpeedTestEntity, SpeedTestSnapshot>(context, { SpeedTestEntity() })

    class Indoor(context: Context):
        SyncableEventDataSource<IndoorEntity, IndoorSnapshot>(context, { IndoorEntity() })

    class GlobalThroughput(context: Context):
        SyncableEventDataSource<GlobalThroughputEntity, GlobalThroughputSnapshot>(context, { GlobalThroughputEntity() })

    class Youtube(context: Context):
        SyncableEventDataSource<YoutubeEntity, YoutubeSnapshot>(context, { YoutubeEntity() })

    class TraceRoute(context: Context):
        SyncableEventDataSource<TraceRouteEntity, TraceRouteSnapshot>(context, { TraceRouteEntity() })
}
