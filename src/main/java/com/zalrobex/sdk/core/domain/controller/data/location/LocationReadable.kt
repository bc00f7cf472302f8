/*
 * Describes one location fix: coordinates, provider, time, and optional extras whose presence is
 * reported by matching has-checks. Default methods build on those values to give a geohash, a
 * speed that falls back to distance over elapsed time, and JSON text. A lazily created serializer
 * in the companion handles both toJsonString and deserialize.
 */
package com.zalrobex.sdk.core.domain.controller.data.location

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LocationClient
import com.zalrobex.weplansdk.LocationInfo
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.distanceTo
import com.fonfon.kgeohash.GeoHash
import com.google.gson.reflect.TypeToken

interface LocationReadable : LocationInfo {
    val client: LocationClient
    val latitude: Double
    val longitude: Double
    val provider: String
    fun getElapsedTime(): Long
    fun hasAccuracy(): Boolean
    val accuracy: Float
    fun hasAltitude(): Boolean
    val altitude: Double
    fun hasBearing(): Boolean
    val bearing: Float
    fun hasBearingAccuracy(): Boolean
    val bearingAccuracyDegrees: Float
    /**
     * getSpeedFrom reads speedInMetersPerSecond only when hasSpeed returns true.
     */
    fun hasSpeed(): Boolean
    val speedInMetersPerSecond: Float
    val date: WeplanDate
    fun hasVerticalAccuracy(): Boolean
    val verticalAccuracy: Float
    val isMock: Boolean?
    val isValid: Boolean

    /**
     * precision is the number of geohash characters; more characters give a smaller area.
     */
    fun getGeoHash(precision: Int): String {
        return GeoHash(latitude, longitude, precision).toString()
    }

    // Without a reported speed, derive it from the distance to the previous location and the time between both
    fun getSpeedFrom(previousLocation: LocationReadable): Float {
        return if (hasSpeed()) speedInMetersPerSecond else {
            val distanceMeters = distanceTo(previousLocation)
            // abs makes the result independent of which fix is earlier, so the previous location
            // may even carry a later date.
            val timestampDiffMillis = Math.abs(date.millis - previousLocation.date.millis)
            // The floor of 1 s avoids dividing by zero when both dates match. For example, equal
            // timestamps over 10 m give 10 / 1 = 10.
            val timestampDiffSeconds = Math.max(1000L, timestampDiffMillis) / 1000f
            return distanceMeters / timestampDiffSeconds
        }
    }

    /**
     * Uses the companion's serializer, the same one deserialize reads with.
     */
    fun toJsonString(): String {
        return serializer.toJson(this)
    }

    companion object {
        private val serializer: Serializer by lazy { GsonFactory.getSerializer(LocationReadable::class.java) }

        private val listType: TypeToken<List<LocationReadable>> = object : TypeToken<List<LocationReadable>>() {}

        /**
         * Null input returns null without touching the serializer; a parsed value that is not a
         * LocationReadable makes the cast throw ClassCastException.
         */
        fun deserialize(json: String?): LocationReadable? {
            return if (json == null) null else serializer.fromJson(json) as LocationReadable?
        }
    }
}
