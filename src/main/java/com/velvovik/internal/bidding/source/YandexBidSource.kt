/*
 * Extends the OpenRTB bid request with fields specific to Yandex. The endpoint comes from the
 * caller, or a default URL. It labels the ad type in imp.ext, writes banner width and height, puts
 * consent in regs.ext and places the signal data under user.data. The video and native imp hooks
 * are empty, and the ad markup is read from the bid's ext.signaldata.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbRequest
import com.velvovik.internal.content.AdContentRequest
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest

class YandexBidSource(
    data: MediationData,
    request: AdContentRequest,
    endpoint: String?
) : OpenRtbRequest(
    data,
    request,
    endpoint ?: "https://mobile.yandexadexchange.net/openbidding?ssp-id=YOUR_SSP_ID",
    5
) {

    override fun fillImp(imp: JsonWriter) {
        super.fillImp(imp)
        val ext = imp.name("ext").open(3, "{")
        // Ad-view formats map to "banner", and format values 1 to 4 map to the named types; any
        // other value sends an empty string.
        ext.name("ad_type").string(
            if (request.format.isAdView) "banner" else when (request.format.value) {
                1 -> "interstitial"
                2 -> "rewarded"
                3 -> "appopenad"
                4 -> "native"
                else -> ""
            }
        )
        ext.close("}", 3, 5)
    }

    /**
     * Left empty, replacing the base behaviour so this hook writes no video fields.
     */
    override fun fillVideoImp(imp: JsonWriter) {
    }

    override fun fillNativeImp(request: MediationNativeAdRequest, imp: JsonWriter) {}

    override fun fillRegsExt(regsExt: JsonWriter) {
        val consent = ServiceLocator.consent
        // The consent flag needs GDPR to apply and a non-null answer, while the TCF string below
        // is written whenever one exists.
        if (consent.isAppliesGDPR) {
            consent.hasConsent(33)?.let { value ->
                regsExt.name("consent").value(if (value) 1 else 0)
            }
        }
        consent.getConsentString()?.let { value ->
            regsExt.name("tcf_consent_string").string(value)
        }
    }

    override fun fillUser(user: JsonWriter) {
        super.fillUser(user)
        // Writes "data" as a one-element array whose object holds a one-element "segment" array
        // carrying the signal.
        val data = user.name("data")
        data.open(1, "[")
        data.open(3, "{")
        val segment = data.name("segment")
        segment.open(1, "[")
        segment.open(3, "{")
        segment.name("signal").string(signalData)
        segment.close("}", 3, 5)
        segment.close("]", 1, 2)
        data.close("}", 3, 5)
        data.close("]", 1, 2)
    }

    override fun fillBannerImp(request: MediationBannerAdRequest, banner: JsonWriter) {
        banner.name("w").value(request.adSize.width)
        banner.name("h").value(request.adSize.height)
    }

    override fun getAdMarkup(bid: BidResponse): String? {
        // Returns null when the bid object, its "ext" or "signaldata" is missing; the markup is
        // not taken from adm.
        return bid.obj?.optJSONObject("ext")?.opt("signaldata")?.toString()
    }
}
