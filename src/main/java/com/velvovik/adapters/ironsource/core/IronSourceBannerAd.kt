/*
 * Wraps a LevelPlay banner view as a mediation banner ad. Construction builds the view config from
 * the size and an optional bid floor, creates the view, makes this object its listener, starts a
 * load and pauses auto-refresh. The first successful load goes to the pending request, and the
 * request is then dropped. `createView` hands out that same view and subscribes to global
 * impression data, and `destroy` removes that subscription. The auction id from the latest load or
 * display is attached to each impression.
 */
package com.velvovik.adapters.ironsource.core

import android.view.View
import com.velvovik.adapters.ironsource.applyAdInfo
import com.velvovik.adapters.ironsource.applyImpressionData
import com.velvovik.adapters.ironsource.toAdError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

internal class IronSourceBannerAd(
    request: MediationBannerAdRequest,
    adSize: LevelPlayAdSize,
) : MediationAdBase(), MediationBannerAd, MediationAdLoader,
    LevelPlayBannerAdViewListener, LevelPlayImpressionDataListener {

    private val bannerView: LevelPlayBannerAdView
    /**
     * Pending load request. It is cleared after the first success, so later `onAdLoaded` callbacks
     * do not report to it again.
     */
    private var bannerRequest: MediationBannerAdRequest? = request
    /**
     * Stays empty until the first load or display callback, and impressions are tagged with
     * whatever value it holds.
     */
    private var auctionId: String = ""

    init {
        val context = request.context
        val adConfig = LevelPlayBannerAdView.Config.Builder()
            .setAdSize(adSize)
        // A floor of zero or below leaves the config without a bid floor.
        if (request.floor > 0) {
            adConfig.setBidFloor(request.floor)
        }
        bannerView = LevelPlayBannerAdView(context, request.unitId, adConfig.build())
        // The listener is attached before `loadAd` so that load callbacks reach this object.
        bannerView.setBannerListener(this)
        bannerView.loadAd()
        // Pauses the view's automatic refresh right after the first load starts.
        bannerView.pauseAutoRefresh()
    }

    /**
     * Both parameters are ignored; the view created in init is returned every time.
     */
    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // The impression listener is registered globally on LevelPlay, so `destroy` must remove it
        // to stop callbacks to this object.
        LevelPlay.addImpressionDataListener(this)
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        LevelPlay.removeImpressionDataListener(this)
        bannerView.destroy()
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        // Only the load path passes the request to `applyAdInfo`; display updates pass null.
        applyAdInfo(adInfo, bannerRequest)
        bannerRequest?.onSuccess(this)
        bannerRequest = null
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        bannerRequest?.onFailure(error.toAdError())
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo, null)
    }

    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        listener?.onAdFailedToShow(this, error.toAdError())
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        // Uses the auction id from the most recent load or display callback.
        applyImpressionData(impressionData, auctionId)
    }
}
