/*
 * Encodes a vendor id set as the version digit, a tilde and the ids joined by dots, and decodes
 * that form back; encode(setOf(3, 7)) gives "1~3.7", which decode returns as {3, 7}.
 */
package com.inmobi.cmp.core.model

object ACString {
    private const val googleConsentVersion = 1
    private const val versionLength = 2
    private const val versionSeparatorSymbol = "~"
    private const val vendorSeparatorSymbol = "."

    fun decode(acString: String): Set<Int> {
        // check length
        if (acString.length <= versionLength) {
            // Covers the bare "1~" that encode writes for an empty set.
            return emptySet()
        }
        //split remaining string into vendor Ids
        return acString.substring(versionLength).split(vendorSeparatorSymbol).map { it.toInt() }.toSet()
    }

    fun encode(vendorsID: Set<Int>): String {
        var result = googleConsentVersion.toString() + versionSeparatorSymbol
        var count = 0
        vendorsID.forEach {
            result += (if (count != 0) vendorSeparatorSymbol else "") + "$it"
            count++
        }
        return result
    }
}
