/*
 * Holds ping settings read through Gson, each of the three fields nullable when unset.
 */
package io.bravovia.ping.models

import com.google.gson.annotations.SerializedName

data class PingConfig(
    @SerializedName("enabled")
    val enabled: Boolean? = null,
    @SerializedName("interval")
    val interval: Long? = null,
    @SerializedName("requireLocation")
    val requireLocation: Boolean? = null
)
