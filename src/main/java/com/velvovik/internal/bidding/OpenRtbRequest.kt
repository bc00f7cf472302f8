/*
 * Builds the JSON body of an OpenRTB 2.x bid request for one ad impression, and adds a version
 * header to the HTTP request. getRequestBody writes the fixed top-level auction fields. It then
 * calls the open fill hooks inside nested JsonWriter scopes in a set order, so subclasses can
 * change fields without changing the outer structure. Every value is read when the body is built,
 * from ServiceLocator state (device, privacy, consent, geo, connection) and CAS targeting options.
 * fillImp chooses a banner, native or video sub-object from the ad format.
 */
package com.velvovik.internal.bidding

import android.os.Build
import android.util.Log
import com.velvovik.internal.JsonWriter
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.AdContentRequest
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.android.CAS
import okhttp3.Request
import org.json.JSONException
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

/**
 * openRtbVersion is the minor version sent in the request header. For example, 5 is sent as "2.5".
 */
internal abstract class OpenRtbRequest(
    mediationData: MediationData,
    contentRequest: AdContentRequest,
    endpoint: String,
    val openRtbVersion: Int
) : BaseBidRequest(mediationData, contentRequest, endpoint) {

    /**
     * Returns false only when adTrackingLimit is exactly 1, so any other value allows the ad id.
     * fillUser and the device block both call this to decide whether advertisingId may be sent,
     * and fillUser also uses it for vendorId.
     */
    open fun isAdIdAllowed(): Boolean {
        return ServiceLocator.privacyInfo.adTrackingLimit != 1
    }

    @Throws(JSONException::class)
    open fun fillImp(imp: JsonWriter) {
        // The impression reuses auctionId, which is also the top-level request id, because only
        // one impression is ever written.
        imp.name("id").value(auctionId)
        imp.name("tagid").value(unitId)
        imp.name("bidfloor").value(bidFloor.toDouble())
        imp.name("bidfloorcur").value("USD")
        imp.name("secure").value(ServiceLocator.deviceInfo.secure)
        imp.name("rwdd").value(if (contentRequest.adFormat == AdFormat.REWARDED) 1 else 0)
        // Ad-view formats are checked first. Each cast assumes contentRequest's concrete type
        // matches its format, and a mismatch throws ClassCastException. Native writes straight
        // into imp because fillNativeImp opens its own "native" object. Every other format is
        // treated as interstitial with a video object.
        if (contentRequest.adFormat.isAdView) {
            imp.name("instl").value(0)
            imp.name("banner").objectScope { banner ->
                fillBannerImp(contentRequest as MediationBannerAdRequest, banner)
            }
        } else if (contentRequest.adFormat == AdFormat.NATIVE) {
            imp.name("instl").value(0)
            fillNativeImp(contentRequest as MediationNativeAdRequest, imp)
        } else {
            imp.name("instl").value(1)
            fillVideoImp(imp)
        }
    }

    @Throws(JSONException::class)
    open fun fillVideoImp(imp: JsonWriter) {
        imp.name("video").objectScope { video ->
            video.name("mimes").arrayScope {
                it.value("video/mp4")
                it.value("video/3gpp")
            }
            video.name("pos").value(7)
            video.name("placement").value(5)
            video.name("minduration").value(5)
            video.name("maxduration").value(61)
            video.name("linearity").value(1)
            // Skip fields are written for every non-rewarded format. For rewarded, they are
            // written only when adTrackingLimit is 1, so rewarded video is marked unskippable in
            // all other cases.
            if (contentRequest.adFormat != AdFormat.REWARDED
                || ServiceLocator.privacyInfo.adTrackingLimit == 1
            ) {
                video.name("skip").value(1)
                video.name("skipafter").value(5)
            }
        }
    }

    /**
     * Each list is written only when it is non-null. An empty list still produces an empty array.
     */
    open fun fillBlockLists(body: JsonWriter) {
        ServiceLocator.deviceInfo.blockedCategories?.let { categories ->
            body.name("bcat").arrayScope { writer ->
                categories.forEach { writer.value(it) }
            }
        }
        ServiceLocator.deviceInfo.blockedAdvertisers?.let { advertisers ->
            body.name("badv").arrayScope { writer ->
                advertisers.forEach { value -> writer.value(value) }
            }
        }
        ServiceLocator.deviceInfo.blockedApps?.let { apps ->
            body.name("bapp").arrayScope { writer ->
                apps.forEach { value -> writer.value(value) }
            }
        }
    }

    @Throws(JSONException::class)
    open fun fillUser(user: JsonWriter) {
        val options = CAS.targetingOptions
        // The user id is chosen by fallback. It uses the explicit userID first, then advertisingId
        // if allowed, then appSetId, then vendorId if allowed, and finally fallbackUserId. For
        // example, with adTrackingLimit 1, no userID and no appSetId, both ids are skipped and
        // fallbackUserId is sent.
        val userId = options.userID
            ?: ServiceLocator.deviceInfo.run {
                (if (isAdIdAllowed()) advertisingId else null)
                    ?: appSetId
                    ?: if (isAdIdAllowed()) vendorId else null
            } ?: ServiceLocator.fallbackUserId
        user.name("id").value(userId)

        user.name("geo").objectScope { geo ->
            ServiceLocator.geoInfo.writeTo(geo)
        }

        // Any gender value other than 1 or 2 leaves the field out.
        if (options.gender == 1) {
            user.name("gender").value("M")
        } else if (options.gender == 2) {
            user.name("gender").value("F")
        }
        // Year of birth is the current calendar year minus age, so age 30 in year Y gives Y − 30.
        // An age of zero or below skips the field. A failure is only logged, so the user object is
        // still finished, just without yob.
        if (options.age > 0) try {
            user.name("yob").value(Calendar.getInstance()[Calendar.YEAR] - options.age)
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                logTag + ": Calculate User year of birth failed" + ThrowableFormatter.format(e, StringBuilder(": "))
            )
        }
    }

    /**
     * This empty hook runs last inside regs.ext, after gdpr and us_privacy, so subclasses can
     * append regulation fields there.
     */
    open fun fillRegsExt(regsExt: JsonWriter) {
    }

    @Throws(JSONException::class)
    final override fun getRequestBody(): String {
        val builder = JsonWriter()
        builder.objectScope { body ->
            body.name("id").value(auctionId)
            body.name("at").value(1) // Auction Type: 1 is First Price
            body.name("tmax").value(4000) // Response timeout in milliseconds
            body.name("cur").arrayScope {
                it.value("USD")
            }

            if (ServiceLocator.isTestMode) {
                body.name("test").value(1)
            }
            body.name("imp").arrayScope {
                it.objectScope {
                    fillImp(it)
                }
            }

            // Application information
            body.name("app").objectScope { app ->
                fillApp(app)
            }

            // User information
            body.name("user").objectScope { user ->
                fillUser(user)
            }

            // Privacy regulations
            body.name("regs").objectScope { regs ->
                val privacyInfo = ServiceLocator.privacyInfo
                // coppa is written only when the flag is known (non-null).
                privacyInfo.isAppliesCOPPA?.let {
                    regs.name("coppa").value(if (it) 1 else 0)
                }
                // gdpr is always written as 0 or 1, and the same value is repeated in regs.ext.
                val gdpr = if (privacyInfo.isAppliesGDPR) 1 else 0
                regs.name("gdpr").value(gdpr)
                ServiceLocator.consentInfo.run {
                    // gpp_sid is written only when a gpp string exists and its sections are
                    // non-empty.
                    gppString?.let { gpp ->
                        regs.name("gpp").value(gpp)
                        gppSections?.takeIf { it.isNotEmpty() }?.let { gppSid ->
                            regs.name("gpp_sid").value(gppSid)
                        }
                    }
                }
                // us_privacy requires both that CCPA applies and that the string is non-null. The
                // value is written twice, in regs and in regs.ext.
                val usPrivacy = if (privacyInfo.isAppliesCCPA) privacyInfo.usPrivacyString else null
                if (usPrivacy != null) regs.name("us_privacy").value(usPrivacy)

                regs.name("ext").objectScope { regsExt ->
                    regsExt.name("gdpr").value(gdpr)
                    if (usPrivacy != null) regsExt.name("us_privacy").value(usPrivacy)
                    fillRegsExt(regsExt)
                }
            }

            // Device Information
            body.name("device").objectScope { device ->
                device.name("geo").objectScope { geo ->
                    ServiceLocator.geoInfo.writeTo(geo)
                }

                val deviceInfo = ServiceLocator.deviceInfo
                device.name("ua").value(deviceInfo.userAgent)
                device.name("dnt").value(0) // Do Not Track: 0 is enable
                device.name("lmt").value(if (deviceInfo.adTrackingStatus != 3) 1 else 0) // Limit Ad Tracking: 1 is On
                device.name("js").value(1) // JavaScript is Enabled

                deviceInfo.ip?.let {
                    device.name("ip").value(it)
                }
                deviceInfo.ipv6?.let {
                    device.name("ipv6").value(it)
                }
                // ifa needs both permission and a non-null advertisingId. Unlike the user id,
                // there is no fallback here.
                val adTrackingAllowed = isAdIdAllowed()
                if (adTrackingAllowed) {
                    deviceInfo.advertisingId?.let { ifa ->
                        device.name("ifa").value(ifa)
                    }
                }
                device.name("devicetype").value(deviceInfo.deviceType)
                device.name("make").value(Build.MANUFACTURER)
                device.name("model").value(Build.MODEL)
                device.name("os").value("Android")
                device.name("osv").value(Build.VERSION.RELEASE)
                device.name("language").value(Locale.getDefault().language)
                device.name("carrier").value(deviceInfo.carrier)
                deviceInfo.mccmnc?.let { mccmnc ->
                    device.name("mccmnc").value(mccmnc)
                }
                device.name("connectiontype").value(ServiceLocator.connectionInfo.currentConnectionType())
                device.name("hwv").value(Build.DEVICE) // Hardware: Device identifier

                // w and h here are raw pixels, while putScreenSize divides by density.
                val displayMetrics = ServiceLocator.contextHolder.application.resources.displayMetrics
                device.name("w").value(displayMetrics.widthPixels)
                device.name("h").value(displayMetrics.heightPixels)
                device.name("pxratio").value(displayMetrics.density)
                device.name("ppi").value(displayMetrics.densityDpi) // Screen Pixels Per Inch
                // ext is always written, even if empty. When appSetId exists, it is sent as both
                // ifv and appsetid.
                device.name("ext").objectScope { ext ->
                    deviceInfo.appSetId?.let { appSetId ->
                        ext.name("ifv").value(appSetId)
                        ext.name("appsetid").value(appSetId)
                        ext.name("appsetidscope").value(deviceInfo.appSetIdScope)
                    }
                }
            }
            fillBlockLists(body)
        }
        return builder.toString()
    }

    final override fun createRequestBuilder(url: String): Request.Builder {
        // The header value comes from openRtbVersion, so 6 is sent as "2.6".
        return super.createRequestBuilder(url)
            .addHeader("X-OpenRTB-Version", "2.$openRtbVersion")
    }

    open fun fillApp(app: JsonWriter) {
        val packageName = ServiceLocator.contextHolder.application.applicationContext.packageName
        app.name("bundle").value(packageName)
        val deviceInfo = ServiceLocator.deviceInfo
        deviceInfo.storeUrl?.let {
            app.name("storeurl").value(it)
        }
        // privacypolicy is always sent as 1.
        app.name("privacypolicy").value(1)

        deviceInfo.appName?.let {
            app.name("name").value(it)
        }
        app.name("ver").value(deviceInfo.appVersion)

        CAS.targetingOptions.keywords?.let {
            // joinToString uses its default ", " separator, so ["a", "b"] becomes "a, b".
            app.name("keywords").value(it.joinToString())
        }

        deviceInfo.categories?.let { categories ->
            app.name("cat").arrayScope { writer ->
                categories.forEach { category -> writer.value(category) }
            }
        }
    }

    @Throws(JSONException::class)
    open fun fillBannerImp(
        request: MediationBannerAdRequest,
        banner: JsonWriter
    ) {
        // The three known size ids map to fixed pixel sizes. Any other id falls back to the
        // dimensions in request.adSize.
        when (request.adSizeId) {
            AD_SIZE_ID_BANNER -> {
                banner.name("w").value(320)
                banner.name("h").value(50)
            }
            AD_SIZE_ID_IAB_LEADER -> {
                banner.name("w").value(728)
                banner.name("h").value(90)
            }
            AD_SIZE_ID_MREC -> {
                banner.name("w").value(300)
                banner.name("h").value(250)
            }
            else -> {
                val size = request.adSize
                banner.name("w").value(size.width)
                banner.name("h").value(size.height)
            }
        }
    }

    open fun fillNativeImp(
        request: MediationNativeAdRequest,
        imp: JsonWriter
    ) {
        // request holds the native markup as an escaped JSON string value, not as a nested object.
        // ver is written next to it.
        imp.name("native").objectScope { native ->
            native.name("request").value(
                "{\"native\":{\"ver\":\"1.2\",\"context\":1,\"privacy\":1,\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}],\"assets\":[{\"id\":1,\"title\":{\"len\":140}},{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}},{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}},{\"id\":4,\"data\":{\"type\":1,\"len\":25}},{\"id\":5,\"data\":{\"type\":2,\"len\":140}},{\"id\":6,\"data\":{\"type\":3}},{\"id\":7,\"data\":{\"type\":4}},{\"id\":8,\"data\":{\"type\":6}},{\"id\":9,\"data\":{\"type\":11,\"len\":25}},{\"id\":10,\"data\":{\"type\":12,\"len\":25}},{\"id\":11,\"video\":{\"mimes\":[\"video\\/mp4\"],\"minduration\":5,\"maxduration\":60,\"protocols\":[2,3,5,6]}}]}}"
            )
            native.name("ver").value("1.2")
        }
    }

    companion object {

        /**
         * These ids are matched against request.adSizeId in fillBannerImp.
         */
        const val AD_SIZE_ID_BANNER = 0
        const val AD_SIZE_ID_MREC = 2
        const val AD_SIZE_ID_IAB_LEADER = 1

        @JvmStatic
        fun putScreenSize(body: JsonWriter) {
            val displayMetrics = ServiceLocator.contextHolder.application.resources.displayMetrics
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            val density = displayMetrics.density
            body.name("w").value((width / density).roundToInt())
            body.name("h").value((height / density).roundToInt())
        }
    }
}
