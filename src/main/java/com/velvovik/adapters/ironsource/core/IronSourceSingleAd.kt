/*
 * Abstract base for single-instance IronSource ads. It listens to the rewarded manual,
 * interstitial and impression callbacks. Ad info callbacks copy network, pricing, instance and
 * auction id into the ad, and build extras while a unit request is pending. A load failure reports
 * once to that request, and show, click, close and reward events go to the mediation listener.
 * Impression data is applied only for the stored auction id, and destroy removes the impression
 * listener when the instance is in use.
 */
package com.velvovik.adapters.ironsource.core

import com.velvovik.adapters.ironsource.applyNetworkName
import com.velvovik.adapters.ironsource.applyImpression
import com.velvovik.adapters.ironsource.toAdError
import com.velvovik.adapters.ironsource.toPricingType
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationSingleAdBase
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

internal abstract class IronSourceSingleAd
    : MediationSingleAdBase(),
    LevelPlayRewardedVideoManualListener,
    LevelPlayInterstitialListener,
    LevelPlayImpressionDataListener,
    MediationAdLoaderWork {

    private var auctionId: String? = null
    // Read by applyAdInfo to build extras and cleared on ready or failure, so extras can only come
    // from a request that is still pending.
    var unitRequest: MediationAdUnitRequest? = null

    // Ad info is applied before the request is cleared so extras can still use it; this method is
    // left open to subclasses.
    override fun onAdReady(adInfo: AdInfo?) {
        applyAdInfo(adInfo)
        unitRequest = null
    }

    final override fun onAdLoadFailed(error: IronSourceError?) {
        // A null error becomes code 0 with "Null error" through toAdError.
        unitRequest?.onFailure(error.toAdError())
        unitRequest = null
    }

    final override fun onAdClicked(adInfo: AdInfo?) {
        listener?.onAdClicked(this)
    }

    // The placement-aware click goes to the same handler.
    final override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {
        onAdClicked(adInfo)
    }

    final override fun onAdOpened(adInfo: AdInfo?) {
        // Refreshes the ad fields and auction id before announcing the show.
        applyAdInfo(adInfo)
        listener?.onAdShowed(this)
    }

    final override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        applyImpression(impressionData, auctionId)
    }

    final override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
        listener?.onAdFailedToShow(this, error.toAdError())
    }

    final override fun onAdShowSucceeded(adInfo: AdInfo?) {
    }

    final override fun onAdClosed(adInfo: AdInfo?) {
        listener?.onAdDismissed(this)
    }

    final override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) {
        listener?.onUserEarnedReward(this)
    }

    // Null info changes nothing. Here cost per mille is revenue times 1000 even when revenue is
    // zero, with no reset branch.
    private fun applyAdInfo(adInfo: AdInfo?) {
        if (adInfo == null) return
        applyNetworkName(adInfo.adNetwork)
        revenuePrecision = adInfo.precision.toPricingType()
        unitId = adInfo.instanceId
        costPerMille = adInfo.revenue * 1000.0
        auctionId = adInfo.auctionId

        val request = unitRequest
        if (extras == null && request != null) {
            val name = if (sourceId == 14) request.unitLabel else "Lost"
            extras = MediationAdFactory.buildExtras(sourceId, name, "is")
        }
    }

    override fun destroy() {
        // The impression listener is removed only while isInstanceInUse is true.
        if (isInstanceInUse) {
            LevelPlay.removeImpressionDataListener(this)
        }
        super.destroy()
    }
}
