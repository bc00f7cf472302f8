package io.bravovia.identifier

/**
 * Where an identifier comes from. BRAVOVIA is the id the SDK generates and keeps itself.
 */
enum class IdentifierType {
    BRAVOVIA
}
