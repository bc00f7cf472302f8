/*
 * Starts loading one ironSource bidding rewarded ad when constructed and bridges its loader and ad
 * callbacks to the mediation screen-ad interfaces, including the reward event. The request gets at
 * most one load result and is then dropped. Before attaching this object as the ad's listener and
 * showing, showScreen checks readiness and obtains a UI context. isExpired also treats the ad as
 * expired whenever no loaded ad reports itself ready.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.rewarded.RewardedAd
import com.unity3d.ironsourceads.rewarded.RewardedAdListener
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader
import com.unity3d.ironsourceads.rewarded.RewardedAdLoaderListener
import com.unity3d.ironsourceads.rewarded.RewardedAdRequest

internal class IronSourceRewardedAd(request: MediationScreenAdRequest, bidResponse: String) : MediationAdBase(),
    MediationScreenAd, MediationAdLoader, RewardedAdLoaderListener, RewardedAdListener {

    private var request: MediationScreenAdRequest? = request
    private var rewardedAd: RewardedAd? = null

    init {
        // Loading starts at construction with only the unit ID and bid response.
        RewardedAdLoader.loadAd(RewardedAdRequest.Builder(request.unitId, bidResponse).build(), this)
    }

    override fun destroy() {
        super.destroy()
        // Clears the field and detaches this listener, so rewarded callbacks stop reaching this
        // object.
        rewardedAd?.let {
            rewardedAd = null
            it.setListener(null)
            destroy()
        }
    }

    /**
     * isReadyToShow != true covers both a missing ad (null) and one that is not ready (false), so
     * either marks it expired, as does the base check.
     */
    override fun isExpired() = super.isExpired() || rewardedAd?.isReadyToShow != true

    override fun showScreen(listener: MediationAdListener) {
        val ad = rewardedAd
        // Fails with NOT_READY when nothing loaded or the SDK no longer reports the ad ready.
        if (ad == null || !ad.isReadyToShow) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        // With no UI context, it returns without showing and without reporting failure.
        val activity = listener.requireUIContext(this) ?: return
        ad.setListener(this)
        ad.show(activity)
        // Reported right after show returns, apart from the impression sent by onRewardedAdShown.
        listener.onAdShowed(this)
    }

    override fun onRewardedAdLoaded(rewardedAd: RewardedAd) {
        this.rewardedAd = rewardedAd
        // creativeId is set before onSuccess so the mediation layer sees it on notification.
        creativeId = rewardedAd.adInfo.adId
        request?.onSuccess(this)
        request = null
    }

    override fun onRewardedAdLoadFailed(error: IronSourceError) {
        request?.onFailure(IronSourceAdHelper.toAdError(error))
        request = null
    }

    override fun onRewardedAdClicked(rewardedAd: RewardedAd) {
        listener?.onAdClicked(this)
    }

    override fun onRewardedAdShown(rewardedAd: RewardedAd) {
        listener?.onAdImpression(this)
    }

    override fun onRewardedAdDismissed(rewardedAd: RewardedAd) {
        listener?.onAdDismissed(this)
    }

    override fun onRewardedAdFailedToShow(rewardedAd: RewardedAd, error: IronSourceError) {
        listener?.onAdFailedToShow(this, IronSourceAdHelper.toAdError(error))
    }

    override fun onUserEarnedReward(rewardedAd: RewardedAd) {
        // Forwards only that a reward was earned; no amount or type is passed on.
        listener?.onUserEarnedReward(this)
    }
}
