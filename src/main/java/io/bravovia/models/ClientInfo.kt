/*
 * Describes a client application: a required id, feature flags and two permission-name lists, plus
 * an optional numeric version and version name.
 */
package io.bravovia.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientInfo(
  @Json(name = "appId") val appId: String,
  @Json(name = "features") val features: ClientFeatures,
  @Json(name = "permissions") val permissions: List<String>,
  @Json(name = "requestedPermissions") val requestedPermissions: List<String>,
  @Json(name = "version") val version: Long?,
  @Json(name = "versionName") val versionName: String?
)
