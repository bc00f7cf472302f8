/*
 * Groups the text, styling, font and action type needed to render one first-layer button; both
 * colors are nullable.
 */
package com.usercentrics.sdk.ui.firstLayer

import android.graphics.Typeface

internal data class UCFirstLayerButton(
    val label: String,
    val backgroundColor: Int?,
    val cornerRadius: Int,
    val textColor: Int?,
    val textSizeInSp: Float,
    val isAllCaps: Boolean,
    val type: UCFirstLayerButtonType,
    val font: Typeface
)
