/*
 * Wraps the "vendors" JSON array as a list of Vendor entries for Gson.
 */
package io.bravovia.consent.sfbx.models

import com.google.gson.annotations.SerializedName

internal data class VendorList(
    @SerializedName("vendors")
    val vendors: List<Vendor>
)
