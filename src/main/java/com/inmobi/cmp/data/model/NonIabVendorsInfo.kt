package com.inmobi.cmp.data.model

import com.inmobi.cmp.core.model.encoder.Base64Url

/**
 * Class represents Non IAB Vendors info.
 *
 * @constructor Create Non IAB Vendors info
 */
data class NonIabVendorsInfo(
    var created: Long = System.currentTimeMillis(),
    var lastUpdated: Long = System.currentTimeMillis(),
    var cmpId: Int = 0,
    var cmpVersion: Int = 0,
    var maxVendorId: Int = 0,
    var vendorConsents: Set<Int> = setOf(),
) {
    /**
     * Each vendor ID becomes a binary string left-padded with zeros to the bit width of
     * maxVendorId, e.g. maxVendorId 5 ("101") gives ID 2 as "010". Empty set yields "".
     */
    private fun arrayToBinary(value: Set<Int>): String {
        var bInString = ""
        if (value.isNotEmpty()) {
            value.forEach {
                var strB = it.toString(2)
                // IDs longer than maxVendorId's width are not truncated, so they take more bits.
                while (strB.length < maxVendorId.toString(2).length) {
                    strB = "0$strB"
                }
                bInString += strB
            }
        }
        return bInString
    }

    /**
     * Encode Non IAB vendor info in base64 url
     *
     * @return Non IAB Vendor info data in base64 url
     */
    fun encode(): String = Base64Url.encode(
        created.toString(2)
                + lastUpdated.toString(2)
                + cmpId.toString(2)
                + cmpVersion.toString(2)
                + maxVendorId.toString(2) + arrayToBinary(vendorConsents)
    )
}
