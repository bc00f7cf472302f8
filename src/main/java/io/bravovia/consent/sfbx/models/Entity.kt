package io.bravovia.consent.sfbx.models

/**
 * Ids shared by the consentables and vendors of the stored key state.
 */
internal interface Entity {
    val extraId: String?
    val iabId: String?
    val id: Int
}
