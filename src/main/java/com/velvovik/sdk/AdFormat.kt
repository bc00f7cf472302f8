package com.velvovik.sdk

/**
 * The formats of ad content.
 */
enum class AdFormat {
    BANNER,
    MEDIUM_RECTANGLE,
    INTERSTITIAL,
    REWARDED,
    APP_OPEN,
    NATIVE
}
