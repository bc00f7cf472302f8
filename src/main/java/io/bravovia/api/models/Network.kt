/*
 * A network with a required id and extras that default to an empty Extras.
 */
package io.bravovia.api.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.models.Extras

@JsonClass(generateAdapter = true)
data class Network(
    @Json(name = "extras") val extras: Extras = Extras(),
    @Json(name = "id") val id: String
)
