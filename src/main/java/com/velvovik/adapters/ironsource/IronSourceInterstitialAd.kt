/*
 * Starts loading one ironSource bidding interstitial when constructed and bridges its loader and
 * ad callbacks to the mediation screen-ad interfaces. The constructor's request receives at most
 * one load result and is then cleared. showScreen needs a loaded ad that still reports ready, plus
 * a UI context from the listener. It then attaches this object as the ad's listener, shows the ad
 * and reports onAdShowed. Click, impression, dismissal and show-failure events go to the listener
 * held by MediationAdBase.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.interstitial.InterstitialAd
import com.unity3d.ironsourceads.interstitial.InterstitialAdListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoaderListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdRequest

internal class IronSourceInterstitialAd(request: MediationScreenAdRequest, bidResponse: String) : MediationAdBase(),
    MediationScreenAd, MediationAdLoader, InterstitialAdLoaderListener, InterstitialAdListener {

    private var request: MediationScreenAdRequest? = request
    private var interstitialAd: InterstitialAd? = null

    init {
        // Only the unit ID and bid response are passed; unlike the banner, there is no context or
        // size.
        val adRequest = InterstitialAdRequest.Builder(request.unitId, bidResponse).build()
        InterstitialAdLoader.loadAd(adRequest, this)
    }

    override fun destroy() {
        super.destroy()
        // Clears the field and detaches this listener, so ad callbacks stop reaching this object.
        interstitialAd?.let {
            interstitialAd = null
            it.setListener(null)
            destroy()
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = interstitialAd
        // Checks both that a load succeeded and that the SDK still reports the ad ready; otherwise
        // it fails with NOT_READY before asking for a UI context.
        if (ad == null || !ad.isReadyToShow) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        // With no UI context, it returns without showing or reporting anything more.
        val activity = listener.requireUIContext(this) ?: return
        // The ad listener is attached only here, so ad events reach this object only once a show
        // has been attempted.
        ad.setListener(this)
        ad.show(activity)
        // Reported as soon as show returns, separately from the impression that
        // onInterstitialAdShown sends.
        listener.onAdShowed(this)
    }

    override fun onInterstitialAdLoaded(interstitialAd: InterstitialAd) {
        this.interstitialAd = interstitialAd
        creativeId = interstitialAd.adInfo.adId
        request?.onSuccess(this)
        request = null
    }

    override fun onInterstitialAdLoadFailed(error: IronSourceError) {
        request?.onFailure(IronSourceAdHelper.toAdError(error))
        request = null
    }

    override fun onInterstitialAdClicked(interstitialAd: InterstitialAd) {
        listener?.onAdClicked(this)
    }

    override fun onInterstitialAdShown(interstitialAd: InterstitialAd) {
        listener?.onAdImpression(this)
    }

    override fun onInterstitialAdDismissed(interstitialAd: InterstitialAd) {
        listener?.onAdDismissed(this)
    }

    /**
     * Failures after show are reported to the same listener method as the NOT_READY case, with the
     * ironSource error converted.
     */
    override fun onInterstitialAdFailedToShow(interstitialAd: InterstitialAd, error: IronSourceError) {
        listener?.onAdFailedToShow(this, IronSourceAdHelper.toAdError(error))
    }
}
