/*
 * Shared helpers for the Google adapters: building an AdRequest from a mediation request, mapping
 * load errors, recording paid-event revenue and reporting impressions. updateRevenue sets
 * revenuePrecision, which notifyImpression reads to choose between an immediate and a delayed
 * report.
 */
package com.velvovik.adapters.google

import android.os.Bundle
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import java.lang.ref.WeakReference

internal fun MediationAd.notifyImpression() {
    val listener = listener ?: return
    // Precision 1 is reported at once. Any other precision is reported through CASHandler.main
    // with 500, and is dropped if the listener has been collected by then.
    if (revenuePrecision == 1) {
        listener.onAdImpression(this)
        return
    }
    // Delayed notification holds the listener only weakly
    val listenerRef = WeakReference(listener)
    CASHandler.main(500) {
        listenerRef.get()?.onAdImpression(this)
    }
}

internal fun MediationAd.updateRevenue(value: AdValue) {
    if (value.currencyCode == "USD" && value.precisionType != AdValue.PrecisionType.UNKNOWN) {
        revenuePrecision = when (value.precisionType) {
            AdValue.PrecisionType.ESTIMATED -> 3
            AdValue.PrecisionType.PRECISE -> 1
            else -> 0
        }
        // valueMicros holds micro-dollars for one impression, so dividing by 1000 gives the
        // per-thousand value: 2500 becomes 2.5. Non-USD or unknown-precision values leave both
        // fields unchanged.
        costPerMille = value.valueMicros / 1000.0
    }
}

fun LoadAdError.toAdError(): AdError {
    return when (code) {
        // Request configuration errors become code 10 with the SDK message, and unlisted codes
        // become code 0.
        AdRequest.ERROR_CODE_INVALID_REQUEST,
        AdRequest.ERROR_CODE_APP_ID_MISSING,
        AdRequest.ERROR_CODE_REQUEST_ID_MISMATCH,
        AdRequest.ERROR_CODE_INVALID_AD_STRING -> AdError(10, message)

        AdRequest.ERROR_CODE_NETWORK_ERROR -> AdError.NO_CONNECTION

        AdRequest.ERROR_CODE_NO_FILL,
        AdRequest.ERROR_CODE_MEDIATION_NO_FILL -> AdError.NO_FILL

        else -> AdError(0, message)
    }
}

fun MediationAdRequest.buildAdRequest(format: AdFormat, noBid: Boolean = false): AdRequest {
    val builder = AdRequest.Builder()
    val extras = Bundle(6)
    val bidResponse = (this as? MediationAdUnitRequest)?.bidResponse

    // Bidding extras are added only for signal generation (noBid) or when a bid response is
    // present.
    if (noBid || bidResponse != null) {
        // Bidding parameters, used for signal generation and bid response loading
        getStrParameter("query_info_type")?.let {
            extras.putString("query_info_type", it)
        }

        if (format.isAdView && this is MediationBannerAdRequest) {
            if (adSize.isAdaptive) {
                extras.putInt("adaptive_banner_w", adSize.width)
                extras.putInt("adaptive_banner_h", adSize.height)
            } else if (adSize.isInline) {
                extras.putInt("inlined_adaptive_banner_w", adSize.width)
                extras.putInt("inlined_adaptive_banner_h", adSize.height)
            }
        }

        if (!bidResponse.isNullOrEmpty()) {
            builder.setAdString(bidResponse)
        }
    }

    getStrParameter("gad_request_agent")?.let {
        builder.setRequestAgent(it)
    }

    getStrParameter("placement_req_id")?.let {
        extras.putString("placement_req_id", it)
    }

    // Only an explicit false sets npa, so an unknown consent state leaves it unset.
    if (privacy.hasConsent(0) == false) {
        extras.putString("npa", "1")
    }

    if (privacy.isOptOutSaleUS == true) {
        extras.putInt("rdp", 1)
    }

    getStrParameter("max_ad_content_rating")?.let {
        extras.putString("max_ad_content_rating", it)
    }

    CAS.targetingOptions.keywords?.forEach {
        builder.addKeyword(it)
    }

    CAS.targetingOptions.contentUrl?.let {
        // Content urls shorter than 1 or longer than 511 characters are ignored.
        if (it.length in 1..511) {
            builder.setContentUrl(it)
        }
    }

    builder.setHttpTimeoutMillis(15000)
    // The extras bundle is attached only when at least one key was put into it.
    if (extras.size() > 0) {
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }
    return builder.build()
}

fun MediationAd.isAdManagerUnit(): Boolean = unitId.startsWith('/')
