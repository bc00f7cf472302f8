/*
 * Maps true to VISIBLE and false to GONE, freeing the view's space.
 */
package com.inmobi.cmp.presentation.util

import android.view.View

fun View.setVisibility(value: Boolean) {
    setVisibility(if (value) View.VISIBLE else View.GONE)
}
