/*
 * Generates a Google query-info signal for a bidding request and returns the query string, or the
 * failure message as code 0, to that request.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAdSignalRequest
import com.cleversolutions.ads.AdError
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback

internal class SignalQueryCallback(private val request: MediationAdSignalRequest)
    : QueryInfoGenerationCallback() {

    override fun onFailure(errorMessage: String) {
        request.onFailure(AdError(0, errorMessage))
    }

    override fun onSuccess(queryInfo: QueryInfo) {
        request.onSuccess(queryInfo.query)
    }

    fun generateQueryInfo() {
        // Ad view formats map to BANNER, and values 1 to 4 map to interstitial, rewarded, app open
        // and native. Any other value fails the request with code 10 and returns before
        // generation.
        val adFormat = when {
            request.format.isAdView -> AdFormat.BANNER
            else -> when(request.format.value) {
                1 -> AdFormat.INTERSTITIAL
                2 -> AdFormat.REWARDED
                3 -> AdFormat.APP_OPEN_AD
                4 -> AdFormat.NATIVE
                else -> {
                    request.onFailure(AdError(10, "Unsupported ad format"))
                    return
                }
            }
        }
        // noBid is true so the bidding extras are included even though no bid response exists yet.
        val adRequest = request.buildAdRequest(request.format, true)
        QueryInfo.generate(request.context, adFormat, adRequest, this)
    }
}
