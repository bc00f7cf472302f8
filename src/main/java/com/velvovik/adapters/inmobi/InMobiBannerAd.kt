/*
 * Wraps an InMobi banner in a FrameLayout sized from the request's ad layout and starts loading as
 * soon as it is constructed. The request decides how it loads: a present bid response is loaded
 * from its bytes, a bidding request with no response is only preloaded, and any other request gets
 * a plain load. After a preload, loadAdContent must be called to finish the load on the main
 * thread. The shared requestTracker is the banner's listener and holds both this ad and each
 * request it is given.
 */
package com.velvovik.adapters.inmobi

import android.widget.FrameLayout
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler
import com.inmobi.ads.InMobiBanner

internal class InMobiBannerAd(
    request: MediationBannerAdRequest,
    placementId: Long
) : MediationAdBase(), MediationAdBid, MediationAdLoader {

    override val bidResponse: String
        get() = "Not used"

    override fun noticeLoss(lossReason: Int, price: Double, winnerSourceId: Int) {
    }

    private val requestTracker = AdRequestTracker()
    private val container: FrameLayout
    private val banner: InMobiBanner

    init {
        sourceId = 10
        costPerMille = request.floor
        unitId = request.unitId
        // Both the ad and the request are tracked before the banner is built and any load starts,
        // so the tracker already holds them when the banner's listener is set.
        requestTracker.track(this)
        requestTracker.track(request)

        val context = request.context
        banner = InMobiBanner(context, placementId).apply {
            extras = buildExtras(request)
            // Auto-refresh and the transition animation are switched off, so the banner shows only
            // what this instance loads.
            enableAutoRefresh = false
            animationType = InMobiBanner.AnimationType.ANIMATION_OFF
            listener = requestTracker
        }
        container = FrameLayout(context).apply {
            // The container takes the request's layout, and the banner is added with the same
            // width and height so that it fills the container.
            val adLayout = request.createAdLayout()
            layoutParams = adLayout
            addView(banner, FrameLayout.LayoutParams(adLayout.width, adLayout.height))
        }


        // The path is chosen in this order: bid bytes (precision 1), then a bid request that only
        // preloads (precision 1), then a plain load (precision 2).
        val adResponse = request.bidResponse
        if (adResponse != null) {
            revenuePrecision = 1
            banner.load(adResponse.toByteArray())
        } else if (request is MediationAdBidRequest) {
            revenuePrecision = 1
            banner.preloadManager.preload()
        } else {
            revenuePrecision = 2
            banner.load()
        }
    }

    /**
     * Finishes the preload begun in init. It first tracks the content request converted by
     * forBannerAd, then posts preloadManager.load() to the main handler.
     */
    override fun loadAdContent(request: MediationAdContentRequest, price: Double, partNumber: Int) {
        this.requestTracker.track(request.forBannerAd())
        CASHandler.main {
            loadBanner(banner)
        }
    }

    private fun loadBanner(banner: InMobiBanner) {
        banner.preloadManager.load()
    }
}
