/*
 * Acts as one request type for the app-open, interstitial and rewarded mediation interfaces. It
 * holds an optional per-request mute choice and three callbacks that the ad classes set and clear.
 * Ad-choices placement and ad size calls are accepted but do nothing. A successful load is routed
 * into the shared result handler with no error.
 */
package com.velvovik.internal.content.screen

import com.velvovik.internal.content.AdContentRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.ScreenAdContentCallback
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.android.CAS

internal class ScreenAdRequest(
    format: AdFormat,
    casId: String
) : AdContentRequest(format, casId),
    MediationAppOpenAdRequest,
    MediationInterstitialAdRequest,
    MediationRewardedAdRequest {

    // null falls back to the global muted ad sounds setting
    @JvmField
    var videoMuted: Boolean? = null

    /**
     * The global setting is read at each call, so changes to it still apply until setVideoMuted
     * gives this request its own value.
     */
    override fun isStartVideoMuted(): Boolean {
        return videoMuted ?: CAS.settings.mutedAdSounds
    }

    override fun setVideoMuted(muted: Boolean) {
        videoMuted = muted
    }

    /**
     * Copies only the mute choice, and only from another ScreenAdRequest. Callbacks and any other
     * request type are left untouched.
     */
    override fun copyFrom(request: MediationAdUnitRequest) {
        if (request is ScreenAdRequest) {
            videoMuted = request.videoMuted
        }
    }


    @JvmField
    var contentCallback: ScreenAdContentCallback? = null
    @JvmField
    var adCallback: AdCallback? = null
    /**
     * AppOpenAd2 calls this once and then sets it to null.
     */
    @JvmField
    var loadCallback: LoadAdCallback? = null

    /**
     * Both this and setAdSize are empty, so calls to them do nothing for screen requests.
     */
    override fun setAdChoicesPlacement(placement: Int) {
    }

    override fun setAdSize(value: AdSize) {
    }

    /**
     * A null error with the ad marks the result as a success in handleLoadResult.
     */
    override fun onSuccess(ad: MediationScreenAd) {
        handleLoadResult(null, ad)
    }
}
