package com.inmobi.cmp.data.model

/**
 * One storage disclosure of a vendor: what it stores, where, for how long and for which purposes.
 */
data class Disclosure(
    val id: String = "",
    val type: String = "",
    val maxAgeSeconds: Int = 0,
    val domain: String = "",
    val purposes: List<Int> = emptyList()
)
