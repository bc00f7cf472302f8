/*
 * Pangle helpers: banner size mapping, forwarding of global user data, and mapping of SDK error
 * codes to AdError.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.cleversolutions.ads.AdError

internal val MediationBannerAdRequest.bannerSize: PAGBannerSize
    get() = if (adSize.isAdaptive) {
        PAGBannerSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            context,
            adSize.width
        )
    } else if (adSize.isInline) {
        PAGBannerSize.getInlineAdaptiveBannerAdSize(adSize.width, adSize.height)
    } else when (adSizeId) {
        1 -> PAGBannerSize.BANNER_W_728_H_90
        2 -> PAGBannerSize.BANNER_W_300_H_250
        else -> PAGBannerSize.BANNER_W_320_H_50
    }

internal fun MediationAdRequest.applyUserData() {
    // Without a "pag_config_user_data" parameter the global Pangle config is left unchanged.
    val userData = getParameter("pag_config_user_data") ?: return
    PAGConfig.setUserData(userData.toString())
}

/**
 * Codes from 40000 to 40034 become code 10 with the SDK message. Unlisted codes become code 0 with
 * the code appended; for example, 123 with "x" gives "x Code: 123".
 */
internal fun Int.toAdError(message: String?) = when (this) {
    -16 -> AdError.NO_FILL
    -11 -> AdError.EXPIRED// ad expired
    -2 -> AdError.NO_CONNECTION
    601, 602 -> AdError.NO_CONNECTION
    20001 -> AdError.NO_FILL
    10000 -> AdError.NOT_INITIALIZED

    in 40000..40034 -> AdError(10, message)

    else -> AdError(0, "$message Code: $this")
}
