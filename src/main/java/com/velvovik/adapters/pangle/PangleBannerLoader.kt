/*
 * Loads Pangle banner ads through the shared loader flow and delivers the wrapper as a banner ad.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.velvovik.mediation.core.MediationAdUnitRequest

internal class PangleBannerLoader(placementId: String) :
    PangleAdLoaderBase<PAGBannerAd, PangleBannerAdWrapper>(placementId),
    PAGBannerAdLoadListener {

    override fun createAd(ad: PAGBannerAd): PangleBannerAdWrapper {
        return PangleBannerAdWrapper(ad, unitId)
    }

    override fun notifySuccess(request: MediationAdUnitRequest, ad: PangleBannerAdWrapper) {
        request.forBannerAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        super.loadAd(request)
        // The size comes from the bannerSize extension, which picks an adaptive, inline or fixed
        // Pangle size.
        val params = PAGBannerRequest(request.forBannerAd().bannerSize)
        params.adString = request.bidResponse
        PAGBannerAd.loadAd(unitId, params, this)
    }
}
