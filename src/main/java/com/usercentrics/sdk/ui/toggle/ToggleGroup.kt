package com.usercentrics.sdk.ui.toggle

/**
 * Group object which receives given toggles and propagate their state accordingly.
 */
internal interface ToggleGroup : AbstractToggle {

    /**
     * A bound toggle follows the group state afterwards.
     */
    fun bind(toggle: AbstractToggle)

    /**
     * Stops propagating state to the toggle.
     */
    fun unbind(toggle: AbstractToggle)
}
