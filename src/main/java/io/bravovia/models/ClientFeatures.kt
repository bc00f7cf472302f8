/*
 * Holds four required boolean capability flags, each read from and written to the JSON key of the
 * same name.
 */
package io.bravovia.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientFeatures(
  @Json(name = "androidx") val androidx: Boolean,
  @Json(name = "backgroundLocation") val backgroundLocation: Boolean,
  @Json(name = "coarseLocation") val coarseLocation: Boolean,
  @Json(name = "gpsLocation") val gpsLocation: Boolean
)
