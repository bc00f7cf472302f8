package com.inmobi.cmp.data.model

import android.graphics.Typeface

/**
 * Holds the bold and regular typefaces used by the UI components.
 */
data class ChoiceFonts(
    val bold: Typeface? = null,
    val regular: Typeface? = null
)
