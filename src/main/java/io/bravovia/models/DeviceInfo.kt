/*
 * Holds the device details exchanged as JSON: eleven required fields, each mapped to a JSON key of
 * the same name.
 */
package io.bravovia.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is non-null, so its adapter rejects a JSON object that lacks any of these keys.
 */
@JsonClass(generateAdapter = true)
data class DeviceInfo(
    @Json(name = "country") val country: String,
    @Json(name = "device") val device: String,
    @Json(name = "emulator") val emulator: Boolean,
    @Json(name = "fingerprint") val fingerprint: String,
    @Json(name = "language") val language: String,
    @Json(name = "manufacturer") val manufacturer: String,
    @Json(name = "model") val model: String,
    @Json(name = "os") val os: String,
    @Json(name = "osRelease") val osRelease: String,
    @Json(name = "osVersion") val osVersion: Int,
    @Json(name = "timezone") val timezone: String
)
