package com.velvovik.sdk.nativead

import androidx.annotation.MainThread
import com.velvovik.sdk.AdContentInfo
import com.cleversolutions.ads.AdError

/**
 * Subclasses must handle loaded ads; the failure and click callbacks are optional and do nothing
 * by default.
 */
abstract class NativeAdContentCallback {
    /**
     * Called when an ad in [NativeAdContent] has been loaded.
     *
     * @param nativeAd The [NativeAdContent] that wraps the loaded ad.
     */
    @MainThread
    abstract fun onNativeAdLoaded(nativeAd: NativeAdContent, ad: AdContentInfo)

    /**
     * Called when a native ad has failed to load.
     */
    @MainThread
    open fun onNativeAdFailedToLoad(error: AdError) {
    }

    /**
     * Called when an ad in [NativeAdContent] has been clicked by user.
     */
    @MainThread
    open fun onNativeAdClicked(nativeAd: NativeAdContent, ad: AdContentInfo) {
    }

    /**
     * Called when an ad in [NativeAdContent] has failed to show.
     */
    @MainThread
    open fun onNativeAdFailedToShow(nativeAd: NativeAdContent, error: AdError) {
    }
}
