/*
 * Wraps a LevelPlay interstitial as a mediation screen ad that starts loading as soon as it is
 * built, with a bid floor when the request has a positive one. The first load success or failure
 * settles the pending request, and the request is then dropped. Load, info-change and display
 * callbacks keep the auction id and ad fields current, and show callbacks go to the mediation
 * listener. The impression listener is added when the ad is shown and removed on destroy, and
 * impression data counts only for the last auction id seen.
 */
package com.velvovik.adapters.ironsource.core

import com.velvovik.adapters.ironsource.applyAdInfo
import com.velvovik.adapters.ironsource.applyImpression
import com.velvovik.adapters.ironsource.toAdErrorFromLevelPlay
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

internal class IronSourceInterstitialAd(
    request: MediationScreenAdRequest
) : MediationAdBase(),
    MediationScreenAd,
    MediationAdLoader,
    LevelPlayInterstitialAdListener,
    LevelPlayImpressionDataListener {

    private val interstitialAd: LevelPlayInterstitialAd
    /**
     * This is the pending load request; it is set to null after the first success or failure so it
     * is reported at most once.
     */
    private var request: MediationScreenAdRequest? = request
    /**
     * Updated on load, info change and display; applyImpression compares incoming impression data
     * against this value.
     */
    private var auctionId: String? = ""

    init {
        // A floor of zero or less loads with an empty config.
        val unitConfig = if (request.floor > 0.0) {
            LevelPlayInterstitialAd.Config.Builder().setBidFloor(request.floor).build()
        } else {
            LevelPlayInterstitialAd.Config.empty()
        }
        interstitialAd = LevelPlayInterstitialAd(request.unitId, unitConfig)
        interstitialAd.setListener(this)
        interstitialAd.loadAd()
    }

    override fun destroy() {
        super.destroy()
        // Removes the impression listener that showScreen adds.
        LevelPlay.removeImpressionDataListener(this)
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        // Only this call passes the request, so extras can use its unit label; later refreshes
        // pass null.
        applyAdInfo(adInfo, request)
        request?.onSuccess(this)
        request = null
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        applyImpression(impressionData, auctionId)
    }

    override fun showScreen(listener: MediationAdListener) {
        if (interstitialAd.isAdReady) {
            // Without a UI context the method returns without showing the ad or reporting
            // anything.
            val activity = listener.requireUIContext(this) ?: return
            // Adding the listener only at show time means only shown ads take impression data.
            LevelPlay.addImpressionDataListener(this)
            interstitialAd.setListener(this)
            interstitialAd.showAd(activity)
        } else {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        request?.onFailure(error.toAdErrorFromLevelPlay())
        request = null
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        // Refreshes the auction id and ad fields without touching the pending request.
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo, null)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo, null)
        listener?.onAdShowed(this)
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener?.onAdFailedToShow(this, error.toAdErrorFromLevelPlay())
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener?.onAdDismissed(this)
    }
}
