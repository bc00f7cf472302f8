/*
 * Loads Pangle app-open ads through the shared loader flow and delivers the wrapper as a screen
 * ad.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest
import com.velvovik.mediation.core.MediationAdUnitRequest

internal class PangleAppOpenLoader(placementId: String) :
    PangleAdLoaderBase<PAGAppOpenAd, PangleAppOpenAdWrapper>(placementId),
    PAGAppOpenAdLoadListener {

    override fun createAd(ad: PAGAppOpenAd): PangleAppOpenAdWrapper {
        return PangleAppOpenAdWrapper(ad, unitId)
    }

    override fun notifySuccess(request: MediationAdUnitRequest, ad: PangleAppOpenAdWrapper) {
        request.forScreenAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        super.loadAd(request)
        val icon = request.context.applicationInfo.icon
        // The app icon id is set globally only when the application declares one, that is, when
        // the id is above 0.
        if (icon > 0) PAGConfig.setAppIconId(icon)
        val params = PAGAppOpenRequest()
        // The load is given an 8000 ms timeout.
        params.timeout = 8000
        // The bid response is passed as the ad string so the SDK can load the ad it bid on; for a
        // non-bid load it may be null.
        params.adString = request.bidResponse
        PAGAppOpenAd.loadAd(unitId, params, this)
    }
}
