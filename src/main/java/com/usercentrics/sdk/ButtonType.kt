package com.usercentrics.sdk

/**
 * The kinds of button an app can place on the first layer.
 */
enum class ButtonType {
    ACCEPT_ALL,
    DENY_ALL,
    SAVE,
    MORE
}
