/*
 * Gson model of a reply whose "vendorlist" field carries the vendor list.
 */
package io.bravovia.consent.sfbx.models

import com.google.gson.annotations.SerializedName

internal data class HelloReply(
    @SerializedName("vendorlist")
    val vendorList: VendorList
)
