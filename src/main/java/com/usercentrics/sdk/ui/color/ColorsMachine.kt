package com.usercentrics.sdk.ui.color

/**
 * Derives the shades the UI uses from one base colour.
 */
internal interface ColorsMachine {

    fun generateShadedColor(baseHexColor: String): UsercentricsShadedColor
}
