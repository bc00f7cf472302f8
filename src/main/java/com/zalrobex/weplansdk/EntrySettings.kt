package com.zalrobex.weplansdk

/**
 * Where collection is triggered on entry: the cells and the geofences watched, and how long, in
 * milliseconds, a geofence is skipped after it triggered.
 */
interface EntrySettings {
    val cellList: List<EntryCell>
    val geofenceBanTime: Int
    val geofenceList: List<Geofence>

    object Defaults : EntrySettings {
        override val cellList: List<EntryCell> = listOf()
        override val geofenceBanTime: Int = 3600000
        override val geofenceList: List<Geofence> = listOf()
    }
}
