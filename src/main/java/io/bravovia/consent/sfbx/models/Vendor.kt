/*
 * Gson model of a vendor, identified by a numeric id plus optional IAB and extra identifiers.
 */
package io.bravovia.consent.sfbx.models

import com.google.gson.annotations.SerializedName

internal data class Vendor(
    @SerializedName("extra_id")
    override val extraId: String?,
    @SerializedName("iab_id")
    override val iabId: String?,
    @SerializedName("id")
    override val id: Int
) : Entity
