package com.inmobi.cmp.core.model.gvl

/**
 * Vendor ids for a purpose, grouped by legal basis: legitimate interest, consent and flexible
 */
data class PurposeVendor(
    val legInt: Set<Int> = LinkedHashSet(),
    val consent: Set<Int> = LinkedHashSet(),
    val flexible: Set<Int> = LinkedHashSet()
)
