/*
 * Loads and shows AppLovin full-screen ads through the SDK ad service, acting as its own load,
 * display and click listener. loadAd stores the request, and then adReceived or failedToReceiveAd
 * answers it once and clears it. The received ad is kept for showScreen, which renders it in a new
 * interstitial and forwards impressions, dismissals and clicks to the listener. destroy drops both
 * references.
 */
package com.velvovik.adapters.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.velvovik.adapters.applovin.core.AppLovinBridge
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError

open class AppLovinInterstitialAdLoader(id: String) : MediationAdBase(5, id),
    MediationAdLoaderWork, MediationScreenAd, AppLovinAdLoadListener,
    AppLovinAdDisplayListener, AppLovinAdClickListener {

    var pendingRequest: MediationAdUnitRequest? = null
    var loadedAd: AppLovinAd? = null

    override fun loadAd(request: MediationAdUnitRequest) {
        pendingRequest = request
        // Requires initAds to have stored the SDK; the !! throws otherwise.
        val sdk = AppLovinBridge.sdk!!
        val adService = sdk.adService
        val bidResponse = request.bidResponse
        // A bid response loads that specific ad. Without one, the unit ID is used as the zone ID.
        if (bidResponse != null) {
            adService.loadNextAdForAdToken(bidResponse, this)
        } else {
            adService.loadNextAdForZoneId(unitId, this)
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = loadedAd
        // Before adReceived runs, show fails with NOT_READY. showScreen does not clear loadedAd.
        if (ad == null) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        AppLovinInterstitialAd.create().apply {
            setAdClickListener(this@AppLovinInterstitialAdLoader)
            setAdDisplayListener(this@AppLovinInterstitialAdLoader)
            showAndRender(ad)
        }
    }

    override fun destroy() {
        super.destroy()
        pendingRequest = null
        loadedAd = null
    }

    final override fun failedToReceiveAd(errorCode: Int) {
        // Callbacks arriving after the request was answered or destroyed are ignored.
        val failed = pendingRequest ?: return
        pendingRequest = null
        // Example: -201 maps to code 0 with the device memory message, and 204 maps to NO_FILL.
        val error = when (errorCode) {
            204 -> AdError.NO_FILL
            -1001 -> AdError.TIMEOUT
            -1009 -> AdError.NO_CONNECTION
            -22 -> AdError.NOT_INITIALIZED
            -7 -> AdError(10, "Invalid Zone Id")
            -202, -201, -200 ->
                AdError(0, "Device memory may be out of space")
            -800 -> AdError(0, "Invalid response or wrong OS")
            else -> AdError(0, "Unspecified error code $errorCode")
        }
        failed.onFailure(error)
    }

    override fun adReceived(ad: AppLovinAd) {
        loadedAd = ad
        // Success is reported before the request is cleared. If no request is pending, the ad is
        // stored silently.
        pendingRequest?.forScreenAd()?.onSuccess(this)
        pendingRequest = null
    }

    final override fun adDisplayed(ad: AppLovinAd) {
        // These forward to the listener set by the base class and do nothing while it is null.
        listener?.onAdImpression(this)
    }

    override fun adHidden(ad: AppLovinAd) {
        listener?.onAdDismissed(this)
    }

    final override fun adClicked(ad: AppLovinAd) {
        listener?.onAdClicked(this)
    }

}
