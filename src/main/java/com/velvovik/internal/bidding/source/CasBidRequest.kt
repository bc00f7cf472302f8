/*
 * Builds the JSON bid request for a bidding endpoint and turns its HTTP reply into a bid or a
 * failure. The endpoint comes from the config's "endpoint" parameter, or a fixed URL when that is
 * absent. When the signal succeeds, the request start time is stored as the timestamp, and then
 * the base flow continues. getRequestBody gathers app, device, geo and consent fields from
 * ServiceLocator, Build and CAS targeting. onBidResponse maps the server's result code to an
 * AdError, or stores the price and markup on the request, sets an expiry and reports the loaded
 * bid.
 */
package com.velvovik.internal.bidding.source

import android.os.Build
import android.util.Log
import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.BaseBidRequest
import com.velvovik.internal.content.AdConfig
import com.velvovik.internal.content.AdContentRequest
import com.velvovik.internal.content.BidException
import com.velvovik.internal.http.HttpHelper
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.services.ServiceLocator
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.bidding.BidResponse
import okhttp3.Response
import org.json.JSONObject
import org.json.JSONTokener
import java.net.HttpURLConnection
import java.util.Locale
import java.util.TimeZone

class CasBidRequest(
    data: MediationData,
    request: AdContentRequest,
    config: AdConfig,
) : BaseBidRequest(
    data, request, config.getStrParameter("endpoint") ?: "https://sdk-api.maticooads.com/bidding"
) {

    /**
     * Sent as "timestamp" in the body; it stays 0 until onSignalAdSuccess copies request.startTime
     * into it.
     */
    @JvmField
    var timestamp: Long = 0

    override fun onSignalAdSuccess(signalData: String) {
        // Stored before delegating, so the value is already in place for whatever the base handler
        // does next.
        timestamp = request.startTime
        super.onSignalAdSuccess(signalData)
    }

    @Suppress("DEPRECATION")
    override fun getRequestBody(): String {
        val json = JsonWriter()

        // Opens the root object, which the close call in the return statement ends.
        json.open(3, "{")
        val context = ServiceLocator.appHolder.application.applicationContext
        val metrics = context.resources.displayMetrics
        val deviceInfo = ServiceLocator.deviceInfo
        // An empty string when deviceId is null; the same value is sent as both "device_id" and
        // "did".
        val clientId = deviceInfo.deviceId ?: ""
        json.name("adx_id").string("cas.ai")

        // Included only when the placement id parses as an Int: "123" is sent, while "abc" leaves
        // the field out.
        request.placementId.toIntOrNull()?.let { placementId ->
            json.name("placement_id").value(placementId)
        }
        val bidFloor = bidFloor()
        json.name("bid_floor").value(bidFloor)
        json.name("sdk_token").string(signalData)
        json.name("timestamp").value(timestamp)
        json.name("device_id").string(clientId)

        // Falls back in order: userId, then anonymousId, then the default uid.
        val userId = deviceInfo.userId
            ?: deviceInfo.anonymousId
            ?: ServiceLocator.defaultUid
        json.name("uid").string(userId)

        json.name("device_type").value(deviceInfo.deviceType)
        json.name("language").string(Locale.getDefault().language)
        json.name("bundle").string(context.packageName)
        val manufacturer = Build.MANUFACTURER
        json.name("make").string(manufacturer)
        val model = Build.MODEL
        json.name("model").string(model)
        val osv = Build.VERSION.RELEASE
        json.name("osv").string(osv)
        json.name("width").value(metrics.widthPixels)
        json.name("height").value(metrics.heightPixels)
        val contype = ServiceLocator.networkInfo.connectionType()
        json.name("contype").value(contype)
        json.name("carrier").string(deviceInfo.carrier)
        // IPv4 is preferred and IPv6 is used when it is null; with both null the field is omitted.
        val ip = deviceInfo.ip ?: deviceInfo.ipv6
        if (ip != null) {
            json.name("ip").value(ip)
        }
        val geo = ServiceLocator.geoInfo
        geo.country?.let { country ->
            json.name("country").value(country)
        }
        geo.city?.let { city ->
            json.name("city").value(city)
        }
        deviceInfo.userAgent?.let { ua ->
            json.name("ua").value(ua)
        }
        json.name("os").string("android")
        val targetingLocation = CAS.targetingOptions.location
        // Latitude and longitude are sent only when a targeting location has been set in CAS.
        if (targetingLocation != null) {
            json.name("lat").value(targetingLocation.latitude)
            json.name("lon").value(targetingLocation.longitude)
        }

        // Nested "tcf" object, where zero-valued consent numbers count as unset and are skipped.
        json.name("tcf").open(3, "{")
        val consent = ServiceLocator.consent
        if (consent.isAppliesGDPR) {
            // gdprApplies is written only as 1 and is never sent as 0.
            json.name("gdprApplies").value(1)
        }
        val consentInfo = ServiceLocator.consentInfo
        consentInfo.cmpSdkId.let { cmpSdkId ->
            if (cmpSdkId != 0) {
                json.name("cmpSdkID").value(cmpSdkId)
            }
        }
        consentInfo.cmpSdkVersion.let { cmpSdkVersion ->
            if (cmpSdkVersion != 0) {
                json.name("cmpSdkVersion").value(cmpSdkVersion)
            }
        }
        consentInfo.policyVersion.let { policyVersion ->
            if (policyVersion != 0) {
                json.name("policyVersion").value(policyVersion)
            }
        }
        consentInfo.tcString?.let { tcf ->
            json.name("tcString").value(tcf)
        }
        // Ends the "tcf" object, so the fields that follow go back on the root object.
        json.close("}", 3, 5)

        json.name("did").string(clientId)
        val brand = Build.BRAND
        json.name("brand").string(brand)
        val build = Build.DISPLAY
        json.name("build").string(build)
        val appv = deviceInfo.appVersion
        json.name("appv").string(appv)
        json.name("fit").value(ServiceLocator.firstInstallTime)
        val tz = TimeZone.getDefault().id
        json.name("tz").string(tz)

        // Capitalises the first letter of the manufacturer and appends the model, so "samsung"
        // with "SM-G991B" gives "Samsung SM-G991B".
        val brandModel = manufacturer.replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        } + " " + model
        json.name("hwv").string(brandModel)

        val sdkVersion = request.adapter?.getSDKVersion()
        if (sdkVersion != null) {
            json.name("sdkv").value(sdkVersion)
        }
        // Unlike "uid", "appsid" has no fallback and is omitted when userId is null.
        val sub = deviceInfo.userId
        if (sub != null) {
            json.name("appsid").value(sub)
        }
        return json.close("}", 3, 5).buffer.toString()
    }

    override fun onBidResponse(response: Response) {
        // Non-200 statuses are handled entirely by the base class.
        if (response.code != HttpURLConnection.HTTP_OK) {
            super.onBidResponse(response)
            return
        }

        try {
            val body = HttpHelper.readBody(response)
            // A null or empty body is reported as no fill.
            if (body.isNullOrEmpty()) {
                if (CAS.settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Bid Response with empty json body")
                }
                request.onFailure(AdError.NO_FILL)
            } else {
                if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: (D) Response: $body")
                }
                // A top-level value that is not an object throws here, and the catch below reports
                // it as a parse failure.
                val rootJson = JSONTokener(body).nextValue() as JSONObject
                // Code 1 means success; a missing code reads as 0 and falls to the generic error
                // branch.
                val code = rootJson.optInt("code", 0)
                if (code != 1) {
                    when (code) {
                        // Codes 1001 through 1005 become error code 10 carrying the server's
                        // "msg", 1006 is no fill, and any other code becomes error code 0.
                        1001, 1002, 1003, 1004, 1005 -> request.onFailure(AdError(10, rootJson.opt("msg")?.toString()))
                        1006 -> request.onFailure(AdError.NO_FILL)
                        else -> request.onFailure(AdError(0, rootJson.opt("msg")?.toString()))
                    }
                } else {
                    val bidResultJson = rootJson.getJSONObject("bid_result")
                    val ecpm = bidResultJson.optDouble("ecpm", 0.0)
                    val requestId = bidResultJson.optString("request_id")
                    val bid = BidResponse(bidResultJson, price = ecpm, id = requestId)
                    bidResponse = bid
                    // bidResponse is already stored when these checks reject a price below 0.001
                    // (code 9) or an empty markup (code 7).
                    if (bid.price < 0.001) {
                        failWithCode(9)
                        return
                    } else if (bid.adm.isEmpty()) {
                        failWithCode(7)
                        return
                    }
                    request.bidPrice = bid.price
                    request.adMarkup = bid.adm
                    // The bid stays valid for 5 minutes
                    expiresAt = System.currentTimeMillis() + 300000
                    request.notifyBidLoaded(null, this)
                }
            }
        } catch (error: Throwable) {
            // Also covers a missing "bid_result", which getJSONObject reports by throwing.
            request.onFailure(BidException("Parse bid response failed", error))
        }
    }
}
