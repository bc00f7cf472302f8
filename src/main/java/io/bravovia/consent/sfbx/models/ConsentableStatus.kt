/*
 * Gson model of one consentable entry and its stored status, which is null when the JSON omits it.
 */
package io.bravovia.consent.sfbx.models

import com.google.gson.annotations.SerializedName

internal data class ConsentableStatus(
    @SerializedName("extra_id")
    override val extraId: String?,
    @SerializedName("iab_id")
    override val iabId: String?,
    @SerializedName("id")
    override val id: Int,
    @SerializedName("status")
    val status: Int?
) : Entity
