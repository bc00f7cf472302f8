/*
 * Wraps a MAX ad unit as a mediation-core ad and turns MAX listener callbacks into core callbacks.
 * While pendingRequest is set, load results go to that request; after it is cleared, a load
 * failure is treated as a show failure. A successful load wraps the MAX ad, hands it to the bridge
 * together with the request, and applies the waterfall. A revenue callback reports the ad again
 * with no request and signals an impression.
 */
package com.velvovik.adapters.applovin.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.velvovik.adapters.applovin.AppLovinMappers
import com.velvovik.adapters.applovin.toInternalAd
import com.velvovik.adapters.applovin.removeWinningAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest

abstract class AppLovinMediationAd(
    val maxUnitId: String,
) : MediationAdBase(5, maxUnitId), MediationAdLoaderWork,
    MaxAdListener, MaxAdRevenueListener {

    /**
     * Set while a load is in progress; a failure callback consumes it.
     */
    var pendingRequest: MediationAdUnitRequest? = null
    private var loadedAd: MediationAd? = null

    override fun destroy() {
        super.destroy()
        loadedAd = null
        pendingRequest = null
    }

    final override fun onAdClicked(ad: MaxAd) {
        listener?.onAdClicked(this)
    }

    final override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        reportShowFailure(error)
    }

    final override fun onAdDisplayed(ad: MaxAd) {
    }

    final override fun onAdHidden(ad: MaxAd) {
        listener?.onAdDismissed(this)
    }

    /**
     * With no request waiting, a load failure can only concern the ad being shown, so it goes to
     * the show-failure path.
     */
    final override fun onAdLoadFailed(id: String, error: MaxError) {
        val pendingRequest = this.pendingRequest
        if (pendingRequest != null) {
            pendingRequest.onFailure(AppLovinMappers.toAdapterError(error))
            error.waterfall?.let {
                AppLovinMappers.applyWaterfall(it, pendingRequest)
            }
            this.pendingRequest = null
        } else {
            reportShowFailure(error)
        }
    }

    /**
     * Without a pending request the wrapped ad is kept but nothing is reported.
     */
    override fun onAdLoaded(ad: MaxAd) {
        val loadedAd = AppLovinBridge.wrapLoadedAd(ad.adUnitId, ad)
        this.loadedAd = loadedAd
        val pendingRequest = this.pendingRequest ?: return
        AppLovinBridge.notifyAdLoaded(this, ad, loadedAd, pendingRequest)
        // Checked again after notifyAdLoaded; only when the wrapped ad is still held is the
        // winning ad passed to removeWinningAd.
        if (this.loadedAd != null) {
            ad.toInternalAd()?.let { core ->
                AppLovinBridge.getSdk()?.let {
                    removeWinningAd(it, core)
                }
            }
        }
        ad.waterfall?.let {
            AppLovinMappers.applyWaterfall(it, pendingRequest)
        }
    }

    final override fun onAdRevenuePaid(ad: MaxAd) {
        // A null request separates this revenue report from the load report in onAdLoaded.
        AppLovinBridge.notifyAdLoaded(this, ad, loadedAd, null)
        listener?.onAdImpression(this)
    }

    private fun reportShowFailure(error: MaxError) {
        val listener = listener ?: return
        listener.onAdFailedToShow(this, AppLovinMappers.toAdapterError(error))
    }
}
