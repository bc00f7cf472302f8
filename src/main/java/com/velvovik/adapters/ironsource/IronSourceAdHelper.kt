/*
 * Turns IronSource and LevelPlay results into mediation values. It maps SDK error codes to
 * AdError, network names to source ids, and precision strings to pricing ints. It also copies ad
 * info and impression data into ad revenue and identity fields, and derives an ISBannerSize from a
 * banner agent. applyAdInfo and applyImpression both rely on applyNetworkName and toPricingType,
 * so an ad ends up with the same source id and precision whichever callback fills it.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.ISContainerParams
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.util.Locale

/**
 * Both typed errors and the nullable IronSourceError below pass their code and message to
 * toAdErrorByCode; a null receiver gives a null code.
 */
internal fun IronSourceError.toAdErrorFromIronSource(): AdError = toAdErrorByCode(errorCode, errorMessage)
internal fun LevelPlayAdError.toAdErrorFromLevelPlay(): AdError = toAdErrorByCode(errorCode, errorMessage)

internal fun IronSourceError?.toAdError(): AdError = toAdErrorByCode(this?.errorCode, this?.errorMessage)

/**
 * A null code gives code 0 with "Null error", listed codes map to fixed AdError codes or
 * constants, and any other code becomes code 0 with the code appended, so 999 with message "x"
 * gives "x; IS Code: 999".
 */
internal fun toAdErrorByCode(code: Int?, errorMessage: String?): AdError {
    when (code) {
        null -> {
            return AdError(0, "Null error")
        }

        510 -> return AdError(3, errorMessage)
        520 -> return AdError.NO_CONNECTION
        526 -> return AdError.REACHED_CAP

        604 -> return AdError(0, "Frequency capped")

        508 -> {
            // Code 508 depends on the message text: containing "response does not contain" gives
            // 10, and anything else, including a null message, gives 7.
            return if (errorMessage?.contains("response does not contain") == true) {
                AdError(10, errorMessage)
            } else {
                AdError(7, errorMessage)
            }
        }

        1023, 1051, 1054,
        1064, 1065, 1066,
        1067, 1068, 1069,
        1057 -> return AdError(1, errorMessage)

        600, 601, 602,
        603, 607, 612, 1010 -> return AdError(7, errorMessage)

        621, 606,
        1035, 1058, 1158, 1024, 509 -> {
            return AdError.NO_FILL
        }

        1022, 1036 -> return AdError(12)

        1063, 501, 502, 505,
        506, 615, 616,
        715, 1018, 1019, 1020,
        1021, 1029, 1031,
        2, 527, 626, 624 -> {
            return AdError(10, errorMessage)
        }

        608, 609,
        1032, 1033, 1052, 1055 -> {
            return AdError(8, errorMessage)
        }
        else -> return AdError(0, "$errorMessage; IS Code: $code")
    }
}

internal fun MediationAd.applyNetworkName(name: String?) {
    // A null name leaves the ad unchanged.
    if (name == null) return
    // Matching uses English lowercase, so "AdMob" maps to 0; unlisted names fall back to
    // AdNetwork.getAdapterId.
    val id = when (name.lowercase(Locale.ENGLISH)) {
        "admob" -> 0
        "unityads" -> 4
        "ironsource" -> 14
        "yandex" -> 15
        "vungle" -> 1
        "hyprmx" -> 16
        "facebook" -> 9
        "fyber" -> 11
        "smaato" -> 18
        else -> AdNetwork.getAdapterId(name)
    }
    sourceId = id
    // The raw network name is stored only when the resolved id is 32.
    if (sourceId == 32) {
        sourceName = name
    }
}

internal fun MediationAd.applyAdInfo(adInfo: LevelPlayAdInfo, request: MediationAdUnitRequest?) {
    unitId = adInfo.instanceId
    applyNetworkName(adInfo.adNetwork)
    creativeId = adInfo.creativeId
    val rev = adInfo.revenue
    // Revenue of zero or less resets both fields to 0; otherwise cost per mille is revenue times
    // 1000, so 0.002 becomes 2.0.
    if (rev > 0.0) {
        revenuePrecision = adInfo.precision.toPricingType()
        costPerMille = rev * 1000.0
    } else {
        costPerMille = 0.0
        revenuePrecision = 0
    }

    // Extras are built once and only when a request is given; the request's unit label is used
    // only for source id 14, otherwise "Lost".
    if (extras == null && request != null) {
        val name = if (sourceId == 14) request.unitLabel else "Lost"
        extras = MediationAdFactory.buildExtras(sourceId, name, "is")
    }
}

internal fun MediationAd.applyImpression(data: LevelPlayImpressionData, adInfoId: String?) {
    // Impression data from another auction is ignored; two null ids count as a match.
    if (data.auctionId != adInfoId) return

    applyNetworkName(data.adNetwork)

    revenuePrecision = data.precision.toPricingType()
    creativeId = data.creativeId

    val unit = data.instanceId
    // A null instance id or revenue keeps the earlier value, while precision and creative id are
    // always overwritten.
    if (unit != null) {
        unitId = unit
    }
    val revenue = data.revenue
    if (revenue != null) {
        costPerMille = revenue.toDouble() * 1000.0
    }

    val listener = listener
    // The listener is told only after every field has been updated.
    listener?.onAdImpression(this)
}

internal fun MediationBannerAgent.toBannerSize(): ISBannerSize {
    // Size id 1 gives LARGE, 2 gives RECTANGLE, and any other id gives BANNER.
    val bannerSize = when (sizeId) {
        1 -> ISBannerSize.LARGE
        2 -> ISBannerSize.RECTANGLE
        else -> ISBannerSize.BANNER
    }

    // Adaptive sizes take the container from the agent's size, and fixed sizes take it from the
    // preset's own width and height.
    if (size.isAdaptive) {
        bannerSize.isAdaptive = true
        bannerSize.containerParams = ISContainerParams(size.width, size.height)
    } else {
        bannerSize.isAdaptive = false
        bannerSize.containerParams = ISContainerParams(bannerSize.width, bannerSize.height)
    }
    return bannerSize
}

internal fun String?.toPricingType(): Int {
    // Matching is case-sensitive; null or unknown text gives 0.
    return when (this) {
        "BID" -> 1
        "RATE" -> 2
        "CPM" -> 3
        else -> 0
    }
}
