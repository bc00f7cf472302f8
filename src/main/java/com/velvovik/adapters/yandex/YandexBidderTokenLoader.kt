/*
 * Fetches a Yandex bidder token for a signal request. It returns the token through the request's
 * onSuccess, or fails the request with the SDK's reason. loadToken builds the token configuration
 * from the ad format, adds a banner size for banner requests along with the shared parameters, and
 * this loader receives the SDK callback.
 */
package com.velvovik.adapters.yandex

import com.velvovik.adapters.yandex.YandexAdHelper.checkPortraitOrientation
import com.velvovik.adapters.yandex.YandexAdHelper.getParameters
import com.velvovik.adapters.yandex.YandexAdHelper.toBannerAdSize
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.yandex.mobile.ads.common.AdType
import com.yandex.mobile.ads.common.BidderTokenLoadListener
import com.yandex.mobile.ads.common.BidderTokenLoader
import com.yandex.mobile.ads.common.BidderTokenRequestConfiguration

class YandexBidderTokenLoader(
    private val request: MediationAdSignalRequest
) : BidderTokenLoadListener {

    fun loadToken() {
        // Only app-open requests are checked for orientation. In landscape the helper has already
        // failed the request, so no token load starts.
        if (request.format == AdFormat.APP_OPEN) {
            if (!checkPortraitOrientation(request)) return
        }
        val type = toAdType(request.format)
        val configuration = BidderTokenRequestConfiguration.Builder(type)
        // A banner size is added only when the format maps to BANNER and the request actually is a
        // banner request.
        if (type == AdType.BANNER && request is MediationBannerAdRequest) {
            configuration.setBannerAdSize(toBannerAdSize(request))
        }
        configuration.setParameters(getParameters(request))
        BidderTokenLoader.loadBidderToken(request.context, configuration.build(), this)
    }

    /**
     * Any ad-view format maps to BANNER before format.value is consulted, and values outside 1 to
     * 4 give UNKNOWN.
     */
    private fun toAdType(format: AdFormat) = if (format.isAdView) AdType.BANNER
    else when (format.value) {
        1 -> AdType.INTERSTITIAL
        2 -> AdType.REWARDED
        3 -> AdType.APP_OPEN_AD
        4 -> AdType.NATIVE
        else -> AdType.UNKNOWN
    }

    override fun onBidderTokenLoaded(bidderToken: String) {
        request.onSuccess(bidderToken)
    }

    override fun onBidderTokenFailedToLoad(failureReason: String) {
        // Token failures always use code 0, with the SDK's reason as the message.
        request.onFailure(AdError(0, failureReason))
    }
}
