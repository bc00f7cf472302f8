package com.zalrobex.sdk.core.repository.identity.device

import android.os.Build

/**
 * Checks of the Android version the device runs.
 */
object OSVersionUtils {
    fun isGreaterOrEqualThanNougat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
