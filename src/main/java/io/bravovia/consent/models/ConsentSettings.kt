package io.bravovia.consent.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Texts of the consent dialog, and whether consent is required.
 */
@JsonClass(generateAdapter = true)
data class ConsentSettings(
    @Json(name = "allowText") val allowText: String,
    @Json(name = "denyText") val denyText: String,
    @Json(name = "message") val message: String,
    @Json(name = "required") val required: Boolean = false
)
