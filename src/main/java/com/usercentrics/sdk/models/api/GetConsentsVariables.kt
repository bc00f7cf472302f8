/*
 * Serializable variables for a consents query: a controller id and a history flag.
 */
package com.usercentrics.sdk.models.api

import kotlinx.serialization.Serializable

@Serializable
internal data class GetConsentsVariables(val controllerId: String, val history: Boolean)
