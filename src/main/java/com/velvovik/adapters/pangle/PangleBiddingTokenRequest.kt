/*
 * Collects a Pangle bidding token for a signal request and reports it through the callback.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest
import com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.velvovik.mediation.core.MediationAdSignalRequest

internal class PangleBiddingTokenRequest(
    private val request: MediationAdSignalRequest
) : BiddingTokenCallback {

    override fun onBiddingTokenCollected(token: String?) {
        // A null token is still reported as a success, with an empty string.
        request.onSuccess(token ?: "")
    }

    fun requestBiddingToken() {
        request.applyUserData()
        val biddingRequest = PAGBiddingRequest()
        biddingRequest.slotId = request.unitId
        biddingRequest.adxId = request.getStrParameter("pag_adx_id")
        // A banner size is attached only for ad-view formats, using the same size mapping as
        // banner loads.
        if (request.format.isAdView) {
            biddingRequest.bannerSize = request.forBannerAd().bannerSize
        }
        PAGSdk.getBiddingToken(request.context, biddingRequest, this)
    }
}
