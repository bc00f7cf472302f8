package com.usercentrics.sdk.ui.toggle

/**
 * Observable and bindable object based on state.
 *
 * This abstraction is needed in the context of "Group toggle"
 */
internal interface AbstractToggle {

    /**
     * Passing null removes the current listener.
     */
    fun setListener(listener: ((isChecked: Boolean) -> Unit)?)

    fun getCurrentState(): Boolean

    fun setCurrentState(state: Boolean)

    /**
     * Releases the listener and any bound state.
     */
    fun dispose()
}
