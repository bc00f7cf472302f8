/*
 * Loads an app open ad for a mediation request and reports back to it. loadAdUI stores the screen
 * request before starting the load, and the callbacks either wrap the ad with the request's unit
 * id or pass on the mapped error.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

internal class AppOpenAdLoader : AppOpenAd.AppOpenAdLoadCallback(), MediationAdLoaderUI {

    private var screenRequest: MediationScreenAdRequest? = null

    override fun loadAdUI(request: MediationAdUnitRequest) {
        screenRequest = request.forScreenAd()
        val adRequest = request.buildAdRequest(request.format)
        AppOpenAd.load(request.context, request.unitId, adRequest, this)
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        screenRequest?.let { it.onSuccess(AppOpenAdWrapper(ad, it.unitId)) }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        screenRequest?.onFailure(error.toAdError())
    }
}
