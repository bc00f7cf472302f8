/*
 * Wraps a loaded Google ad view as a mediation banner, recording the unit id, a source id and the
 * response id at construction, and returns that same view whenever one is requested.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler
import com.google.android.gms.ads.BaseAdView

internal class AdMobBannerAd(private val ad: BaseAdView, unitId: String)
    : MediationAdBase(), MediationBannerAd {

    init {
        setUnitId(unitId)
        // A unit id starting with '/' gets source id 30, any other gets 0.
        setSourceId(if (isAdManagerUnit()) 30 else 0)
        setCreativeId(ad.responseInfo?.responseId)
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener) = ad

    override fun destroy() {
        super.destroy()
        CASHandler.main {
            ad.destroy()
        }
    }
}
