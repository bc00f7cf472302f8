/*
 * Wraps a NativeAdContentLoader built from the given context, casId and callback, and exposes its
 * impression listener and native request options as properties. Each access to the request options
 * casts the loader's request to NativeAdRequest. Each load first stores how many ads are wanted in
 * requestCount, then calls loadAd with a null context and 0.
 */
package com.velvovik.sdk.nativead

import android.content.Context
import android.util.Log
import com.velvovik.internal.content.nativead.NativeAdContentLoader
import com.velvovik.internal.content.nativead.NativeAdRequest
import com.velvovik.sdk.OnAdImpressionListener

class CASNativeLoader(
    context: Context,
    casId: String,
    callback: NativeAdContentCallback
) {
    private val adLoader = NativeAdContentLoader(context, casId, callback)

    var onImpressionListener: OnAdImpressionListener?
        get() = adLoader.onImpressionListener
        set(value) {
            adLoader.onImpressionListener = value
        }

    var adChoicesPlacement: Int
        get() = (adLoader.request as NativeAdRequest).adChoicesPlacement
        set(value) {
            (adLoader.request as NativeAdRequest).adChoicesPlacement = value
        }

    var isStartVideoMuted: Boolean
        get() = (adLoader.request as NativeAdRequest).startVideoMuted
        set(value) {
            (adLoader.request as NativeAdRequest).startVideoMuted = value
        }

    /**
     * Returns `true` if loads in progress.
     * This could be due to a requested ad that has not finished loading.
     */
    val isLoading: Boolean get() = adLoader.loadingInProgress || adLoader.requestCount > 0

    fun load() {
        // The no-argument overload always asks for exactly one ad.
        adLoader.requestCount = 1
        adLoader.loadAd(null, 0)
    }

    fun load(maxNumberOfAds: Int) {
        // Counts below 1, such as 0 or -3, only log a warning; requestCount is left as it was and
        // no load starts.
        if (maxNumberOfAds < 1) {
            Log.println(Log.WARN, "CAS.AI",
                "${adLoader.logTag}: CASNativeLoader does nothing when you request less than 1 ad.")
        } else {
            adLoader.requestCount = maxNumberOfAds
            adLoader.loadAd(null, 0)
        }
    }
}
