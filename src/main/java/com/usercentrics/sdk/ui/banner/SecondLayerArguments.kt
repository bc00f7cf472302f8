/*
 * Bundles optional second-layer settings; unset nullable fields stay null, and showCloseButton
 * defaults to false.
 */
package com.usercentrics.sdk.ui.banner

internal data class SecondLayerArguments(
    val ccpaToggleValue: Boolean? = null,
    val initialTabIndex: Int? = null,
    val showCloseButton: Boolean = false
)
