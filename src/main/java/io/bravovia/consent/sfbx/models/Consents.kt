/*
 * Holds the stored consentable statuses and vendors, read by Gson from the "consents" object.
 */
package io.bravovia.consent.sfbx.models

import com.google.gson.annotations.SerializedName

internal data class Consents(
    @SerializedName("consentables")
    val consentables: List<ConsentableStatus>,
    @SerializedName("vendors")
    val vendors: List<Vendor>
)
