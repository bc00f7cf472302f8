package com.inmobi.cmp.data.model

/**
 * A vendor's device storage disclosures; empty when none could be read.
 */
data class CookieDisclosure(
    val disclosures: List<Disclosure> = emptyList()
)
