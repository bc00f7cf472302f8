/*
 * Shared helpers for the InMobi adapters. They copy AdMetaInfo bid data onto mediation ads, map
 * InMobi request statuses to AdError values, build the extras map that every ad type attaches, and
 * check through public or reflective WebView APIs whether a WebView provider is present.
 */
package com.velvovik.adapters.inmobi

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus

/**
 * Returns false and changes nothing unless the request is a bid request and the ad is a
 * MediationAdBid. Otherwise it copies the creative ID and bid price, sets precision 1, reports
 * success and returns true.
 */
internal fun AdMetaInfo.tryBidSuccess(ad: MediationAd, request: MediationAdUnitRequest): Boolean {
    val bidRequest = request as? MediationAdBidRequest ?: return false
    val bidAd = ad as? MediationAdBid ?: return false

    bidAd.sourceId = 10
    bidAd.creativeId = creativeID
    bidAd.costPerMille = bid
    bidAd.revenuePrecision = 1
    bidRequest.onSuccess(bidAd)
    return true
}

/**
 * A price is written only when the bid is above zero, so a 0.0 bid leaves costPerMille and
 * precision as they were. Precision is 1 when the request carried a bid response and 2 otherwise.
 */
internal fun AdMetaInfo.applyAdInfo(ad: MediationAd, request: MediationAdUnitRequest) {
    ad.sourceId = 10
    ad.unitId = request.unitId
    ad.creativeId = creativeID
    if (bid > 0.0) {
        ad.costPerMille = bid
        ad.revenuePrecision = if (request.bidResponse != null) 1 else 2
    }
}

/**
 * Three statuses map to named errors, a group of setup-related statuses becomes code 10, and every
 * other status becomes code 0. Both of those codes keep InMobi's message.
 */
internal fun InMobiAdRequestStatus.toAdError(): AdError {
    return when (statusCode) {
        InMobiAdRequestStatus.StatusCode.NO_FILL -> {
            AdError.NO_FILL
        }
        InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE -> {
            AdError.NO_CONNECTION
        }
        InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE -> {
            AdError.EXPIRED
        }
        InMobiAdRequestStatus.StatusCode.REQUEST_INVALID,
        InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES,
        InMobiAdRequestStatus.StatusCode.MONETIZATION_DISABLED,
        InMobiAdRequestStatus.StatusCode.CALLED_FROM_WRONG_THREAD,
        InMobiAdRequestStatus.StatusCode.CONFIGURATION_ERROR -> {
            AdError(10, message)
        }
        else -> {
            AdError(0, message)
        }
    }
}

internal fun buildExtras(request: MediationAdUnitRequest): HashMap<String, String> {
    // COPPA is "1" only when isAppliesCOPPA returns true; false or null give "0". The tp and
    // tp-ver values fall back to defaults when the request parameters are missing.
    return hashMapOf(
        "coppa" to if (request.privacy.isAppliesCOPPA() == true) "1" else "0",
        "tp" to (request.getStrParameter("cas_mediation") ?: "c_casai"),
        "tp-ver" to (request.getStrParameter("cas_mediation_sdk_ver") ?: CAS.getSDKVersion())
    )
}

@Suppress("SpellCheckingInspection")
@SuppressLint("PrivateApi")
internal fun isWebViewAvailable(context: Context): Boolean {
    // Any Throwable, whether from reflection or a failing package lookup, yields false.
    return try {
        // API 26 and above use the public provider lookup.
        if (Build.VERSION.SDK_INT >= 26) return WebView.getCurrentWebViewPackage() != null

        // Below API 26, a loaded provider package counts first. Failing that, the provider name is
        // read from WebViewFactory up to API 23 or from WebViewUpdateService on 24 and 25, and a
        // null name returns false.
        Class.forName("android.webkit.WebViewFactory")
            .getMethod("getLoadedPackageInfo")
            .invoke(null) != null
                ||
                context.packageManager.getPackageInfo(
                    (if (Build.VERSION.SDK_INT <= 23) Class.forName("android.webkit.WebViewFactory")
                        .getMethod("getWebViewPackageName")
                        .invoke(null) else Class.forName("android.webkit.WebViewUpdateService")
                        .getMethod("getCurrentWebViewPackageName")
                        .invoke(null)) as? String ?: return false,
                    0
                ) != null
    } catch (e: Throwable) {
        false
    }
}
