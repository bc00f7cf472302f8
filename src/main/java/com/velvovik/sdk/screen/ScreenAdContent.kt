package com.velvovik.sdk.screen

import android.content.Context
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.OnAdImpressionListener

/**
 * Common contract for full screen ads: load, check isLoaded, then show and destroy when done.
 */
interface ScreenAdContent {

    fun load(context: Context?)

    fun destroy()

    /** Checks if an ad is already loaded and ready. */
    val isLoaded: Boolean

    /**
     * Receives load and show events for this ad content.
     */
    var contentCallback: ScreenAdContentCallback?

    val contentInfo: AdContentInfo?

    var onImpressionListener: OnAdImpressionListener?

    var isAutoloadEnabled: Boolean
}
