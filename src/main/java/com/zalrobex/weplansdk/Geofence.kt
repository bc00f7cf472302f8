package com.zalrobex.weplansdk

/**
 * A circular area watched for entry: its center and radius in meters.
 */
interface Geofence {
    val latitude: Double
    val longitude: Double
    val radius: Int

    object Defaults : Geofence {
        override val latitude: Double = 0.0
        override val longitude: Double = 0.0
        override val radius: Int = 0
    }
}
