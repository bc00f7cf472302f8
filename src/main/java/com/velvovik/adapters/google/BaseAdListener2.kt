/*
 * Base Google ad listener that forwards impression, click, paid and failure events to a mediation
 * ad. While adRequest is set, a load failure goes to that request once. After setAd, which clears
 * adRequest, failures reach the ad's listener as show failures.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener

internal abstract class BaseAdListener2 : AdListener(), OnPaidEventListener, MediationAdLoaderUI {

    private var ad: MediationAd? = null

    var adRequest: MediationAdUnitRequest? = null

    fun setAd(ad: MediationAd) {
        this.ad = ad
        adRequest = null
    }

    final override fun onAdImpression() {
        ad?.notifyImpression()
    }

    final override fun onAdFailedToLoad(error: LoadAdError) {
        adRequest?.let {
            adRequest = null
            it.onFailure(error.toAdError())
        } ?: ad?.let { it.listener?.onAdFailedToShow(it, error.toAdError()) }
    }

    final override fun onAdClicked() {
        ad?.let { it.listener?.onAdClicked(it) }
    }

    /**
     * Each paid event updates revenue and reports an impression immediately, apart from the path
     * in onAdImpression.
     */
    final override fun onPaidEvent(value: AdValue) {
        ad?.run {
            updateRevenue(value)
            listener?.onAdImpression(this)
        }
    }
}
