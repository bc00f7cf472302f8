/*
 * Describes the icon, title and body of an SDK notification, with a default that uses the SDK
 * white logo, a fixed title and an empty body.
 */
package com.zalrobex.sdk.core.domain.notification.controller

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

import com.zalrobex.sdk.core.R

@Keep
interface SdkNotificationInfo {
    @get:DrawableRes
    val iconResourceId: Int
    val title: String
    val body: String

    object DefaultNotificationInfo : SdkNotificationInfo {
        override val iconResourceId: Int = R.drawable.sdk_notification_white_logo
        override val title: String = "is running in background"
        override val body: String = ""
    }
}
