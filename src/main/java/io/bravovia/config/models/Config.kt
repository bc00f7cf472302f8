/*
 * Describes the configuration Gson maps into: optional error-collector and ping sections plus a
 * partner list.
 */
package io.bravovia.config.models

import com.google.gson.annotations.SerializedName
import io.bravovia.api.models.Partner
import io.bravovia.error.models.ErrorConfig
import io.bravovia.ping.models.PingConfig

/**
 * Partners are read from either the "partners" or the "networks" JSON key.
 */
internal data class Config(
        @SerializedName("errorCollector") val errorCollector: ErrorConfig? = null,
        @SerializedName(
            value = "partners",
            alternate = ["networks"]
        ) val partners: List<Partner> = emptyList(),
        @SerializedName("ping") val ping: PingConfig? = null
)
