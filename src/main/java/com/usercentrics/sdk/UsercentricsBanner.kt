/*
 * Runs a callback that shows the banner, unless the context is a finishing Activity, and discards
 * anything the callback throws.
 */
package com.usercentrics.sdk

import android.app.Activity
import android.content.Context

internal fun Context.safeShowBanner(showBannerHandler: () -> Unit) {
    val activity: Activity? = this as? Activity
    if (activity != null && activity.isFinishing) {
        return
    }
    runCatching {
        showBannerHandler()
    }
}
