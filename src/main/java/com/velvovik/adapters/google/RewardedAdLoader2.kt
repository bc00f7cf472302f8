/*
 * Loads a rewarded ad for a mediation request. The screen request is stored before RewardedAd.load
 * starts, since the callbacks report to it. Success wraps the ad with the request's unit id, and
 * failure passes the mapped error. Callbacks that arrive with no stored request are ignored.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class RewardedAdLoader2 : RewardedAdLoadCallback(), MediationAdLoaderUI {

    private var screenRequest: MediationScreenAdRequest? = null

    override fun loadAdUI(request: MediationAdUnitRequest) {
        screenRequest = request.forScreenAd()
        val adRequest = request.buildAdRequest(request.format)
        RewardedAd.load(request.context, request.unitId, adRequest, this)
    }

    override fun onAdLoaded(ad: RewardedAd) {
        screenRequest?.run {
            val request = this
            request.onSuccess(
                RewardedAdWrapper(ad, request.unitId)
            )
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        screenRequest?.run {
            val request = this
            request.onFailure(error.toAdError())
        }
    }
}
