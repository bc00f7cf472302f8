package io.bravovia.error.models

import com.google.gson.annotations.SerializedName

/**
 * The "errorCollector" section of the config; a missing "enabled" stays null.
 */
internal data class ErrorConfig(
    @SerializedName("enabled") val enabled: Boolean? = null
)
