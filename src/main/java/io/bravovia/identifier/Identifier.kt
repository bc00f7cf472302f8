package io.bravovia.identifier

/**
 * A user identifier with its kind; limitAdTracking tells whether the user asked not to be tracked
 * with it.
 */
data class Identifier(
    val id: String,
    val limitAdTracking: Boolean,
    val type: IdentifierType
)
