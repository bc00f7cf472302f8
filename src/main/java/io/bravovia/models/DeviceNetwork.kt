/*
 * Holds network details for a device; both fields are nullable, so either may be absent.
 */
package io.bravovia.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.net.NetworkType

@JsonClass(generateAdapter = true)
data class DeviceNetwork(
    @Json(name = "type") val type: NetworkType?,
    @Json(name = "vpn") val vpn: Boolean?
)
