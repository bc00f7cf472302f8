/*
 * Loads an interstitial for a mediation request. loadAdUI keeps the screen form of the request,
 * builds the Google request and starts the load with this object as callback. A loaded ad is
 * wrapped with the request's unit id and passed to onSuccess, and a load error goes through
 * toAdError to onFailure.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class InterstitialAdLoader2 : InterstitialAdLoadCallback(), MediationAdLoaderUI {

    private var screenRequest: MediationScreenAdRequest? = null

    override fun loadAdUI(request: MediationAdUnitRequest) {
        screenRequest = request.forScreenAd()
        val adRequest = request.buildAdRequest(request.format)
        InterstitialAd.load(request.context, request.unitId, adRequest, this)
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        screenRequest?.run {
            val request = this
            request.onSuccess(
                InterstitialAdWrapper(ad, request.unitId)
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
