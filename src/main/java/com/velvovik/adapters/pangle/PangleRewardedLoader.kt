/*
 * Loads Pangle rewarded ads through the shared loader flow, optionally tagging the load with the
 * targeting user id.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.android.CAS

import java.util.HashMap

internal class PangleRewardedLoader(placementId: String) :
    PangleAdLoaderBase<PAGRewardedAd, PangleRewardedAdWrapper>(placementId),
    PAGRewardedAdLoadListener {

    override fun createAd(ad: PAGRewardedAd): PangleRewardedAdWrapper {
        return PangleRewardedAdWrapper(ad, unitId)
    }

    override fun notifySuccess(request: MediationAdUnitRequest, ad: PangleRewardedAdWrapper) {
        request.forScreenAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        super.loadAd(request)
        val params = PAGRewardedRequest()
        val userID = CAS.targetingOptions.userID
        // The "user_id" extra is sent only when the targeting options hold a user id; otherwise no
        // extra info is set.
        if (userID != null) {
            val userData: MutableMap<String, Any> = HashMap()
            userData["user_id"] = userID
            params.extraInfo = userData
        }
        // The bid response is passed as the ad string so the SDK can load the ad it bid on.
        params.adString = request.bidResponse
        PAGRewardedAd.loadAd(unitId, params, this)
    }
}
