package com.zalrobex.weplansdk

import android.app.NotificationManager

/**
 * The importance of the SDK's notification channel, with NotificationManager's value for it.
 */
enum class ChannelImportance(val value: Int) {
    UNKNOWN(-1000),
    NONE(NotificationManager.IMPORTANCE_NONE),
    MIN(NotificationManager.IMPORTANCE_MIN),
    LOW(NotificationManager.IMPORTANCE_LOW),
    DEFAULT(NotificationManager.IMPORTANCE_DEFAULT),
    HIGH(NotificationManager.IMPORTANCE_HIGH)
}
