/*
 * Loads a Pangle interstitial for one mediation request. loadAd hands the request's bid response
 * to the Pangle SDK with this loader as callback. The loaded ad then goes through createAd and
 * notifySuccess, which passes it to the request's screen-ad callback.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.velvovik.mediation.core.MediationAdUnitRequest

/**
 * The loader is its own SDK listener; the base class turns a loaded PAGInterstitialAd into a
 * wrapped ad via createAd.
 */
internal class PangleInterstitialLoader(placementId: String) :
    PangleAdLoaderBase<PAGInterstitialAd, PangleInterstitialAd>(placementId),
    PAGInterstitialAdLoadListener {

    override fun createAd(ad: PAGInterstitialAd) =
        PangleInterstitialAd(ad, unitId)

    override fun notifySuccess(request: MediationAdUnitRequest, ad: PangleInterstitialAd) {
        // Interstitials report through the request's screen-ad view, while the native loader uses
        // forNativeAd.
        request.forScreenAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        // The base implementation runs before the SDK call is made, so anything it sets up is
        // already in place when Pangle calls back.
        super.loadAd(request)

        val pgAdRequest = PAGInterstitialRequest()
        pgAdRequest.adString = request.bidResponse
        PAGInterstitialAd.loadAd(unitId, pgAdRequest, this)
    }
}
