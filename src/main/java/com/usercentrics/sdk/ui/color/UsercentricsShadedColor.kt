package com.usercentrics.sdk.ui.color

/**
 * A base colour and three lighter tints of it, at 80%, 16% and 2% of the base; all as hex strings.
 */
data class UsercentricsShadedColor(
    val color100: String,
    val color80: String,
    val color16: String,
    val color2: String
)
