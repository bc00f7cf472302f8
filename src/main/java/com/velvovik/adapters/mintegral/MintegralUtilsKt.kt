/*
 * Mintegral helpers: a per-format placement accessor, a watermark forwarder for SDK handlers, and
 * a mapping from Mintegral failure messages to AdError values.
 */
package com.velvovik.adapters.mintegral

import android.util.Log

import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.mbridge.msdk.out.BaseExtraInterfaceForHandler

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the parameter named format.field + "_placement", which MintegralBidAd writes before
 * content loads.
 */
internal val MediationAdUnitRequest.placement: String?
    get() = getStrParameter(format.field + "_placement")

internal fun MediationAdUnitRequest.applyWatermark(handler: BaseExtraInterfaceForHandler) {
    try {
        // Without a "google_watermark" parameter the handler is left untouched; otherwise the
        // value is stringified and sent as {"watermark": value}.
        val watermark = getParameter("google_watermark") ?: return
        val data = JSONObject().put("watermark", watermark.toString())
        handler.setExtraInfo(data)
    } catch (e: JSONException) {
        // A JSON failure is swallowed, and it is logged only when debug mode is on.
        if (CAS.settings.debugMode) Log.println(
            Log.DEBUG,
            "CAS.AI",
            logTag + ": Failed to apply watermark"
        )
    }
}

/**
 * Exact matches are tried first, then substring matches. Null means no fill, and an unmatched
 * message becomes code 0 carrying the raw text. For example, "has no bid" gives NO_FILL and
 * "NETWORK EXCEPTION" gives NO_CONNECTION.
 */
internal fun String?.toAdError() = when {
    this == null -> AdError.NO_FILL
    this == "init error"
            || this == "EXCEPTION_IV_RECALLNET_INVALIDATE"
    -> AdError.NOT_INITIALIZED
    this == "EXCEPTION_UNIT_NOT_FOUND"
    -> AdError(10, "Can not find the unitID in dashboard")
    this == "EXCEPTION_UNIT_BIDDING_TYPE_ERROR"
    -> AdError(10, "AdUnit created with wrong Bidding type")
    this == "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT"
    -> AdError(10, "PlacementId is incorrect")
    this == "EXCEPTION_UNIT_NOT_FOUND_IN_APP"
            || this == "unit not found app"
    -> AdError(10, "Can not find the unitID of the appID")
    this == "EXCEPTION_APP_NOT_FOUND"
    -> AdError(10, "Can not find the appId")
    this == "EXCEPTION_UNIT_ADTYPE_ERROR"
    -> AdError(10, "The adtype of the unitID is wrong")
    this == "EXCEPTION_SIGN_ERROR"
    -> AdError(10, "AppID and appKey do not match correctly")
    this == "EXCEPTION_RETURN_EMPTY"
            || this == "has no bid"
    -> AdError.NO_FILL
    this == "APP ALREADY INSTALLED"
    -> AdError(2, "APP ALREADY INSTALLED")
    // These are substring checks, so "load no ad for unit" also maps to NO_FILL.
    contains("no ads available can show")
            || contains("no ads available")
            || contains("no server ads available")
            || contains("no ads source")
            || contains("load no ad")
    -> AdError.NO_FILL
    contains("Network error")
            || "network exception".equals(this, true)
    -> AdError.NO_CONNECTION
    else -> AdError(0, this)
}
