/*
 * Loads an InMobi interstitial for a screen-ad request, choosing the load path in the constructor.
 * A present bid response is loaded from its bytes and, in debug mode, logged. A bidding request
 * with no response is only preloaded, and any other request gets a plain load. After a preload,
 * loadAdContent finishes loading on the main thread. Load events go to the shared
 * ScreenAdRequestTracker, which is passed to the interstitial's constructor and holds the request
 * and this ad.
 */
package com.velvovik.adapters.inmobi

import android.util.Log
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.android.CAS
import com.inmobi.ads.InMobiInterstitial

internal class InMobiInterstitialAd(
    request: MediationScreenAdRequest,
    placementId: Long
) : MediationAdBase(), MediationAdBid, MediationAdLoader {

    override val bidResponse: String
        get() = "Not used"

    override fun noticeLoss(lossReason: Int, price: Double, winnerSourceId: Int) {
    }

    private val requestTracker = ScreenAdRequestTracker()
    private val interstitial: InMobiInterstitial

    init {
        sourceId = 10
        costPerMille = request.floor
        unitId = request.unitId
        // Here the request is tracked before the ad, and both are tracked before the interstitial
        // exists, so neither can be missing when its events begin.
        requestTracker.track(request)
        requestTracker.track(this)
        interstitial = InMobiInterstitial(request.context, placementId, requestTracker).apply {
            extras = buildExtras(request)
        }
        // Bid bytes and bid requests with no response both set precision 1, and the plain load
        // sets precision 2.
        val adResponse = request.bidResponse
        if (adResponse != null) {
            // The raw bid response is written to the debug log only when the CAS debug mode
            // setting is on.
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "${request.logTag}: Used bid response: $adResponse")
            }
            revenuePrecision = 1
            interstitial.load(adResponse.toByteArray())
        } else if (request is MediationAdBidRequest) {
            revenuePrecision = 1
            interstitial.preloadManager.preload()
        } else {
            revenuePrecision = 2
            interstitial.load()
        }
    }

    /**
     * Requires the preload path from init. It tracks the content request converted by forScreenAd,
     * then posts the preload manager's load to the main handler.
     */
    override fun loadAdContent(request: MediationAdContentRequest, price: Double, partNumber: Int) {
        requestTracker.track(request.forScreenAd())
        CASHandler.main {
            loadInterstitial(interstitial)
        }
    }

    private fun loadInterstitial(interstitial: InMobiInterstitial) {
        interstitial.preloadManager.load()
    }
}
