/*
 * Top-level shape of the saved "key_state" JSON, which wraps its consents object.
 */
package io.bravovia.consent.sfbx.models

import com.google.gson.annotations.SerializedName

internal data class KeyState(
    @SerializedName("consents")
    val consents: Consents
)
