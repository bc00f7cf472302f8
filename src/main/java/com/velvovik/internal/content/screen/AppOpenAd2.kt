/*
 * Handles app-open screen ads by passing each load result to the request's one-shot load callback.
 * It picks a direct-ad mediation source when the config has no unit for this format and its unit
 * id contains '/'. The base class does the shared load handling first, then the subclass notifies
 * and clears the callback so it fires at most once.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import com.velvovik.internal.main.AdsConfig
import com.velvovik.internal.mediation.AdapterInfo
import com.velvovik.internal.mediation.AdapterStatus
import com.velvovik.internal.mediation.MediationData
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

internal class AppOpenAd2(context: Context, casId: String)
    : BaseScreenAd(context, casId, AdFormat.APP_OPEN) {

    /**
     * Runs the base failure handling first, then reports the error and drops the callback so a
     * later result cannot reach it again.
     */
    override fun notifyLoadFailed(error: AdError) {
        super.notifyLoadFailed(error)

        // This cast lets the following lines use the request's ScreenAdRequest members.
        request as ScreenAdRequest
        request.loadCallback?.onAdFailedToLoad(error)
        request.loadCallback = null
    }

    override fun onAdLoaded2(ad: MediationAd) {
        super.onAdLoaded2(ad)

        request as ScreenAdRequest
        request.loadCallback?.onAdLoaded()
        request.loadCallback = null
    }

    override fun createMediationData(config: AdsConfig): MediationData? {
        request as ScreenAdRequest

        // When a unit is configured for this format, no direct-ad data is built here.
        if (config.formatUnits[request.format.value] != null) {
            return null
        }

        // Direct Ad for App Open
        val unitId = config.unitId
        // Only a unit id containing '/' takes the direct-ad path: "a/b" continues, "ab" returns
        // null.
        if (unitId != null && unitId.contains('/')) {
            val adapter = AdapterInfo.DirectAd
            if (adapter.adapterStatus(true) != AdapterStatus.NOT_FOUND) {
                val data = MediationData(adapter, "Direct")
                // The request's unit id is replaced only on the path that returns data.
                request.unitId = unitId
                return data
            } else {
                // When the adapter is NOT_FOUND, this error is logged and the method falls through
                // to return null.
                Log.println(Log.ERROR, "CAS.AI", logTag + ": Ads configuration requires " +
                        "integration of ${adapter.adapterName} adapter version ${adapter.adapterVersion}" +
                        ". Please contact your account manager for support.")
            }
        }
        return null
    }
}
