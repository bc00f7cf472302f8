/*
 * Starts a Vungle native ad load as soon as it is constructed and forwards the first outcome to
 * the mediation request. Both request and nativeAd are cleared on the first success or failure
 * callback, so any later callback finds null and does nothing. On success, the ad's listener moves
 * to the VungleNativeAd wrapper.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.NativeAd
import com.vungle.ads.VungleError

class VungleNativeLoader(request: MediationNativeAdRequest) : MediationAdLoader, BaseAdListener {

    private var request: MediationNativeAdRequest? = request
    private var nativeAd: NativeAd? = null

    init {
        // A UI context is preferred when the request has one; otherwise the plain context is used.
        val context = request.uiContext ?: request.context
        val ad = NativeAd(context, request.unitId)
        ad.adListener = this
        ad.setAdOptionsPosition(request.adChoicesPlacement)
        ad.load(request.bidResponse)
        nativeAd = ad
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        val request = request ?: return
        val vungleAd = nativeAd ?: return
        this.request = null
        nativeAd = null
        val network = VungleNativeAd(vungleAd, request.unitId)
        network.setCostPerMille(request.floor)
        // The CPM is always the request's floor. Precision is 1 when a bid response exists and 2
        // when it is null.
        network.setRevenuePrecision(if (request.bidResponse != null) 1 else 2)
        network.setCreativeId(vungleAd.creativeId)
        vungleAd.adListener = network
        request.onSuccess(network)
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        request?.onFailure(adError.toAdError())
        request = null
        nativeAd = null
    }

    /**
     * Playback and interaction callbacks are ignored here, because after a successful load they go
     * to the wrapper instead of this loader.
     */
    override fun onAdStart(baseAd: BaseAd) {

    }

    override fun onAdEnd(baseAd: BaseAd) {

    }

    override fun onAdClicked(baseAd: BaseAd) {

    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {

    }

    override fun onAdImpression(baseAd: BaseAd) {

    }
}
