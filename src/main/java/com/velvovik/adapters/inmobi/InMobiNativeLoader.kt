/*
 * Serves as the InMobi event listener for a single native ad request and starts the load in its
 * constructor, from bid bytes when present and otherwise with a plain load. The first result,
 * success or failure, answers the pending request and then clears it, so later load callbacks
 * cannot answer it a second time. On success the ad is wrapped in InMobiNativeContent with its
 * meta info applied, and after that the click, show, dismiss and impression events are passed on
 * to the content's listener.
 */
package com.velvovik.adapters.inmobi

import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.NativeAdEventListener

internal class InMobiNativeLoader(
    request: MediationNativeAdRequest,
    placementId: Long
) : NativeAdEventListener(), MediationAdLoader {

    /**
     * The loader passes itself as the listener. Property initializers run in order before init, so
     * pendingRequest is set before any load starts.
     */
    private val nativeAd: InMobiNative = InMobiNative(request.context, placementId, this).apply {
        extras = buildExtras(request)
    }
    private var pendingRequest: MediationNativeAdRequest? = request
    private var nativeContent: InMobiNativeContent? = null

    init {
        val adResponse = request.bidResponse
        if (adResponse != null) {
            nativeAd.load(adResponse.toByteArray())
        } else {
            nativeAd.load()

        }
    }

    override fun onAdLoadSucceeded(ad: InMobiNative, info: AdMetaInfo) {
        // Once pendingRequest has been cleared, a repeated success is ignored.
        val request = pendingRequest ?: return
        pendingRequest = null
        val content = InMobiNativeContent(ad)
        info.applyAdInfo(content, request)
        nativeContent = content
        request.onSuccess(content)
    }

    override fun onAdLoadFailed(ad: InMobiNative, requestStatus: InMobiAdRequestStatus) {
        // Failure is reported only while a request is still pending, mapped through toAdError.
        pendingRequest?.onFailure(requestStatus.toAdError())
        pendingRequest = null
    }

    override fun onAdClicked(ad: InMobiNative) {
        // Events that arrive before a successful load, or when the content has no listener, are
        // dropped.
        nativeContent?.listener?.onAdClicked(nativeContent ?: return)
    }

    override fun onAdFullScreenWillDisplay(ad: InMobiNative) {
        nativeContent?.listener?.onAdShowed(nativeContent ?: return)
    }

    override fun onAdFullScreenDismissed(ad: InMobiNative) {
        nativeContent?.listener?.onAdDismissed(nativeContent ?: return)
    }

    override fun onAdImpression(ad: InMobiNative) {
        nativeContent?.listener?.onAdImpression(nativeContent ?: return)
    }
}
