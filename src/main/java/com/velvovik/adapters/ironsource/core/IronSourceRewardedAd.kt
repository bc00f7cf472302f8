/*
 * Loads a LevelPlay rewarded ad when constructed and forwards its lifecycle to the mediation
 * layer. The load outcome, success or failure, goes to the request once, and the request is then
 * cleared. `showScreen` checks readiness and obtains a UI context. It then subscribes to
 * impression data, reattaches itself as listener and shows the ad. Display, click, close and
 * reward callbacks go to the listener held by `MediationAdBase`. The auction id from load, display
 * or info-change callbacks tags impression data.
 */
package com.velvovik.adapters.ironsource.core

import com.velvovik.adapters.ironsource.applyAdInfo
import com.velvovik.adapters.ironsource.applyImpressionData
import com.velvovik.adapters.ironsource.toAdError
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
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

internal class IronSourceRewardedAd(request: MediationScreenAdRequest) : MediationAdBase(),
    MediationAdLoader, MediationScreenAd, LevelPlayRewardedAdListener,
    LevelPlayImpressionDataListener {

    private val rewardedAd: LevelPlayRewardedAd
    /**
     * Nulled after either load outcome, so the request hears at most one result.
     */
    private var request: MediationScreenAdRequest? = request
    private var auctionId: String = ""

    init {
        // For example, a floor of 0 uses `Config.empty()`, while 1.5 builds a config with bid
        // floor 1.5.
        val adConfig = if (request.floor > 0) {
            LevelPlayRewardedAd.Config.Builder()
                .setBidFloor(request.floor)
                .build()
        } else {
            LevelPlayRewardedAd.Config.empty()
        }
        rewardedAd = LevelPlayRewardedAd(request.unitId, adConfig)
        rewardedAd.setListener(this)
        rewardedAd.loadAd()
    }

    override fun destroy() {
        super.destroy()
        LevelPlay.removeImpressionDataListener(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        if (rewardedAd.isAdReady) {
            // When no UI context comes back, the method returns without showing and without any
            // further callback from this code.
            val uiContext = listener.requireUIContext(this) ?: return
            // The impression subscription starts only when a show is attempted, and `destroy`
            // removes it.
            LevelPlay.addImpressionDataListener(this)
            rewardedAd.setListener(this)
            rewardedAd.showAd(uiContext)
        } else {
            // An ad that is not ready fails immediately with `NOT_READY` instead of waiting.
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo, request)
        request?.onSuccess(this)
        request = null
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        request?.onFailure(error.toAdError())
        request = null
    }

    /**
     * This listener passes the error first and the ad info second, the reverse of
     * `onAdDisplayFailed` in the banner listener.
     */
    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener?.onAdFailedToShow(this, error.toAdError())
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo, null)
        listener?.onAdShowed(this)
    }

    /**
     * Keeps `auctionId` current so later impressions carry the updated auction.
     */
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo, null)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener?.onAdDismissed(this)
    }

    /**
     * Only the fact of the reward is forwarded; the reward details are not passed on.
     */
    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        listener?.onUserEarnedReward(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        applyImpressionData(impressionData, auctionId)
    }
}
