package com.inmobi.cmp.data.model

/**
 * A link the publisher adds to the consent screens: the text shown and the address it opens; an
 * empty link is shown but cannot be opened.
 */
data class PublisherCustomLink(
    val label: String = "",
    val link: String = ""
)
