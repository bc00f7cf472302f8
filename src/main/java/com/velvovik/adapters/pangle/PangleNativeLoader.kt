/*
 * Native counterpart of the Pangle interstitial loader. It builds a PAGNativeRequest that carries
 * the request's bid response and starts the SDK load with itself as listener. The PangleNativeAd
 * wrapper goes to the request's native-ad callback.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest
import com.velvovik.mediation.core.MediationAdUnitRequest

internal class PangleNativeLoader(placementId: String) :
    PangleAdLoaderBase<PAGNativeAd, PangleNativeAd>(placementId),
    PAGNativeAdLoadListener {

    /**
     * Each loaded PAGNativeAd is wrapped with the same unitId that was passed to
     * PAGNativeAd.loadAd.
     */
    override fun createAd(ad: PAGNativeAd) =
        PangleNativeAd(ad, unitId)

    override fun notifySuccess(request: MediationAdUnitRequest, ad: PangleNativeAd) {
        request.forNativeAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        super.loadAd(request)

        val pgAdRequest = PAGNativeRequest()
        pgAdRequest.adString = request.bidResponse
        PAGNativeAd.loadAd(unitId, pgAdRequest, this)
    }
}
