/*
 * Wraps a single toggle's settings as one entry in a TV second layer.
 */
package com.usercentrics.sdk.models.settings

internal data class PredefinedTVSecondLayerToggleEntry(
    val toggle: PredefinedUIToggleSettings
)
