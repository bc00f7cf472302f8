/*
 * Shared helpers for the Yandex adapters. They convert mediation requests into banner sizes and
 * request configurations, map Yandex load errors to AdError values, reject landscape requests, and
 * turn impression data into CPM and precision before reporting the impression. The only state is
 * defaultParameters, which is used whenever a request carries no cas_mediation_obj map.
 */
package com.velvovik.adapters.yandex

import android.content.res.Configuration
import android.util.Log
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import org.json.JSONObject

object YandexAdHelper {

    /**
     * The SDK version entry is read once, when the object is first initialized.
     */
    private val defaultParameters = hashMapOf(
        "adapter_network_name" to "cas",
        "adapter_version" to "27.15.0.0",
        "adapter_network_sdk_version" to CAS.getSDKVersion()
    )

    fun toBannerAdSize(request: MediationBannerAdRequest): BannerAdSize {
        val size = request.adSize
        // Adaptive and inline sizes both become inline Yandex sizes, and any other size becomes a
        // fixed size with the same width and height.
        return if (size.isAdaptive || size.isInline)
            BannerAdSize.inlineSize(request.context, size.width, size.height)
        else BannerAdSize.fixedSize(request.context, size.width, size.height)
    }

    fun getParameters(request: MediationAdRequest): Map<*, *> {
        // A cas_mediation_obj parameter that is missing or is not a Map falls back to
        // defaultParameters.
        return request.getParameter("cas_mediation_obj") as? Map<*, *> ?: defaultParameters
    }

    fun reportLoadError(request: MediationAdRequest, error: AdRequestError) {
        // Codes 2, 3 and 4 map to AdError(10), NO_CONNECTION and NO_FILL. Every other code becomes
        // AdError(0) carrying the Yandex description.
        val adError = when (error.code) {
            2 -> AdError(10, error.description)
            3 -> AdError.NO_CONNECTION
            4 -> AdError.NO_FILL
            else -> AdError(0, error.description)
        }
        request.onFailure(adError)
    }

    fun trackImpression(ad: MediationAd, data: ImpressionData?) {
        val listener = ad.listener ?: return
        try {
            // A missing revenueUSD yields NaN and leaves the CPM untouched. For example, a
            // revenueUSD of 0.0025 becomes a CPM of 2.5, with precision 3 when precision is
            // "estimated" and 2 otherwise.
            if (data != null && data.rawData.isNotEmpty()) {
                val json = JSONObject(data.rawData)
                val revenue = json.optDouble("revenueUSD")
                if (!revenue.isNaN()) {
                    ad.setCostPerMille(revenue * 1000.0)
                    val precision = if (json.optString("precision") == "estimated") 3 else 2
                    ad.setRevenuePrecision(precision)
                }
            }
        } catch (e: Throwable) {
            // A parse failure is logged rather than rethrown, so the impression is still reported
            // below. For source 32 the log names the ad's own sourceName.
            val text = if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(
                ad.sourceId
            )
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "${listener.logTag} > $text: Impression data error: " + Log.getStackTraceString(e)
            )
        }
        listener.onAdImpression(ad)
    }

    fun toRequestConfiguration(request: MediationAdUnitRequest): AdRequestConfiguration {
        // Bidding data is added only when a bid response exists. Age is added only when positive,
        // gender only for values 1 and 2, and context tags only for non-empty keywords.
        val configuration = AdRequestConfiguration.Builder(request.unitId)
        configuration.setParameters(getParameters(request))
        val token = request.bidResponse
        if (token != null) {
            configuration.setBiddingData(token)
        }
        val clientTargeting = CAS.targetingOptions
        if (clientTargeting.age > 0) {
            configuration.setAge(clientTargeting.age.toString())
        }
        if (clientTargeting.gender == 1) {
            configuration.setGender("male")
        } else if (clientTargeting.gender == 2) {
            configuration.setGender("female")
        }
        clientTargeting.location?.let {
            configuration.setLocation(it)
        }
        val keywords = clientTargeting.keywords
        if (keywords.isNullOrEmpty() == false) {
            configuration.setContextTags(keywords.toList())
        }
        return configuration.build()
    }

    /**
     * In landscape this fails the request itself and returns false, so callers must stop without
     * reporting again.
     */
    fun checkPortraitOrientation(request: MediationAdRequest): Boolean {
        return if (request.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            request.onFailure(AdError(2, "Yandex Ads support Portrait orientation only"))
            false
        } else {
            true
        }
    }
}
