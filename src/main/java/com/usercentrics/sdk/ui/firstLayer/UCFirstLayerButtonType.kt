/*
 * Defines the first-layer button kinds and maps two other button types onto them; neither when
 * expression has an else branch, so a new constant in either source type stops compilation until
 * mapped.
 */
package com.usercentrics.sdk.ui.firstLayer

import com.usercentrics.sdk.ButtonType
import com.usercentrics.sdk.models.settings.PredefinedUIButtonType

internal enum class UCFirstLayerButtonType {
    ACCEPT_ALL,
    DENY_ALL,
    SAVE,
    MORE,
    OK;

    companion object {
        /**
         * ButtonType has no branch yielding OK, so OK comes only from the PredefinedUIButtonType
         * overload.
         */
        fun from(type: ButtonType): UCFirstLayerButtonType {
            return when (type) {
                ButtonType.ACCEPT_ALL -> ACCEPT_ALL
                ButtonType.DENY_ALL -> DENY_ALL
                ButtonType.SAVE -> SAVE
                ButtonType.MORE -> MORE
            }
        }

        fun from(type: PredefinedUIButtonType): UCFirstLayerButtonType {
            return when (type) {
                PredefinedUIButtonType.ACCEPT_ALL -> ACCEPT_ALL
                PredefinedUIButtonType.DENY_ALL -> DENY_ALL
                PredefinedUIButtonType.SAVE_SETTINGS -> SAVE
                PredefinedUIButtonType.MANAGE_SETTINGS -> MORE
                PredefinedUIButtonType.OK -> OK
            }
        }
    }
}
