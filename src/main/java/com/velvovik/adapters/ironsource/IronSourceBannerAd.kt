/*
 * Starts loading one ironSource bidding banner as soon as it is constructed and adapts the loader
 * and view callbacks to the mediation banner interfaces. The request is held only until the first
 * load result, which goes to onSuccess or onFailure and is then dropped. After a successful load
 * the BannerAdView is kept with this object as its listener, and createView returns it. destroy
 * detaches the listener and destroys the view.
 */
package com.velvovik.adapters.ironsource

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.banner.BannerAdLoader
import com.unity3d.ironsourceads.banner.BannerAdLoaderListener
import com.unity3d.ironsourceads.banner.BannerAdRequest
import com.unity3d.ironsourceads.banner.BannerAdView
import com.unity3d.ironsourceads.banner.BannerAdViewListener

internal class IronSourceBannerAd(request: MediationBannerAdRequest, bidResponse: String) : MediationAdBase(),
    MediationBannerAd, MediationAdLoader, BannerAdLoaderListener, BannerAdViewListener {

    /**
     * Nullable copy of the constructor argument, cleared after the load result so that result is
     * reported once.
     */
    private var request: MediationBannerAdRequest? = request
    private var bannerAd: BannerAdView? = null

    init {
        // adSizeId 2 gives a medium rectangle and 1 gives a large banner; any other value, for
        // example 0, falls back to the standard banner.
        val size = when(request.adSizeId) {
            2 -> AdSize.mediumRectangle()
            1 -> AdSize.large()
            else -> AdSize.banner()
        }
        val adRequest = BannerAdRequest.Builder(request.context, request.unitId, bidResponse, size).build()
        // Results arrive through onBannerAdLoaded or onBannerAdLoadFailed.
        BannerAdLoader.loadAd(adRequest, this)
    }

    /**
     * The non-null assertion holds only after onBannerAdLoaded has set bannerAd. Before that, or
     * after destroy, it throws.
     */
    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View = bannerAd!!

    override fun destroy() {
        super.destroy()
        // The field is nulled before the view is destroyed, so a second destroy call does nothing.
        bannerAd?.let {
            bannerAd = null
            it.setListener(null)
            it.destroy()
        }
    }

    override fun onBannerAdLoaded(bannerAdView: BannerAdView) {
        bannerAd = bannerAdView
        bannerAdView.setListener(this)
        // creativeId is set before onSuccess so it is already available when the mediation layer
        // is notified.
        creativeId = bannerAdView.adInfo.adId
        request?.onSuccess(this)
        request = null
    }

    override fun onBannerAdLoadFailed(error: IronSourceError) {
        request?.onFailure(IronSourceAdHelper.toAdError(error))
        request = null
    }

    override fun onBannerAdClicked(bannerAd: BannerAdView) {
        // listener comes from MediationAdBase; clicks are dropped while it is null.
        listener?.onAdClicked(this)
    }

    override fun onBannerAdShown(bannerAd: BannerAdView) {
        listener?.onAdImpression(this)
    }
}
