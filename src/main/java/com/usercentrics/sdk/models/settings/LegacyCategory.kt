/*
 * Holds one legacy consent category and its services, with empty or false defaults. Only the
 * services list can be reassigned.
 */
package com.usercentrics.sdk.models.settings

internal data class LegacyCategory(
    val categoryDescription: String = "",
    val isEssential: Boolean = false,
    val label: String = "",
    var services: List<LegacyService> = listOf(),
    val slug: String = ""
)
