package io.bravovia.consent.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * A user's consent: whether it was granted, when, the IAB TCF string if any, and its source.
 */
@JsonClass(generateAdapter = true)
data class ConsentData(
    @Json(name = "date") val date: Date = Date(),
    @Json(name = "granted") val granted: Boolean,
    @Json(name = "iabString") val iabString: String? = null,
    @Json(name = "source") val source: ConsentSource? = null
)
