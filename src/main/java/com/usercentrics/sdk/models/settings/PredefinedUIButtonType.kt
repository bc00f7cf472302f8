package com.usercentrics.sdk.models.settings

/**
 * The kinds of button the predefined UI shows.
 */
enum class PredefinedUIButtonType {
    ACCEPT_ALL,
    DENY_ALL,
    SAVE_SETTINGS,
    MANAGE_SETTINGS,
    OK
}
