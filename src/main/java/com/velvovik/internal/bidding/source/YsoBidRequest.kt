/*
 * Adapts the shared OpenRTB request for the YSO bidder. It falls back to a fixed endpoint when
 * none is given, reports itself as not a direct bid, and adds regulation, user-signal and
 * publisher data through JsonWriter fills. onSignalAdSuccess must run before fillUser for the user
 * segment to carry a measured collection time; otherwise the field's initial value is sent.
 * Publisher metadata reports the versions of the YSO adapter taken from the registry, split into
 * numeric major, minor and micro parts.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbRequest
import com.velvovik.internal.content.AdContentRequest
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationBannerAdRequest

class YsoBidRequest(
    data: MediationData,
    params: AdContentRequest,
    endpointURL: String?
) : OpenRtbRequest(data, params, endpointURL ?: "https://dsp.ysonetwork.com/rtb/v2.5.0/bid/bid-request", 5) {

    /**
     * Replaced by the request's elapsed milliseconds, narrowed with toInt, when a signal arrives.
     */
    var signalCollectionTimeMs: Int = 42

    override fun onSignalAdSuccess(signalData: String) {
        // Recorded before the base class handles the signal, so the time reflects the moment the
        // signal was received.
        signalCollectionTimeMs = adRequest.elapsedMillis().toInt()
        super.onSignalAdSuccess(signalData)
    }

    override fun fillImp(imp: JsonWriter) {
        super.fillImp(imp)
        imp.key("displaymanager").writeString("cas_ai_mediation")
    }

    override fun isDirectBid(): Boolean {
        return false
    }

    override fun fillRegsExt(regsExt: JsonWriter) {
        val privacySetting = ServiceLocator.privacy
        // The consent flag is sent only when GDPR applies and hasConsent returns a value, and a
        // null answer omits it. The TCF string below is sent whenever present, whether or not GDPR
        // applies.
        if (privacySetting.isAppliesGDPR) {
            privacySetting.hasConsent(33)?.let {
                regsExt.key("consent").writeInt(if (it) 1 else 0)
            }
        }
        privacySetting.consentString?.let {
            regsExt.key("tcf_consent_string").writeString(it)
        }
    }

    override fun fillUser(user: JsonWriter) {
        super.fillUser(user)
        user.key("data").apply {
            beginScope(1, "[")
            beginScope(3, "{")
            key("id").writeString("1") // Data source id
            key("name").writeString("Publisher Passed") // Data source name
            key("segment").apply {
                beginScope(1, "[")
                beginScope(3, "{")
                key("is_cached").writeString("false")
                // Every segment value is written as a string, including the collection time and
                // the is_cached flag.
                key("signal").writeString(signalData)
                key("signal_collection_time_ms").writeString(signalCollectionTimeMs.toString())
                endScope("}", 3, 5)
                endScope("]", 1, 2)
            } // data.segment
            endScope("}", 3, 5)
            endScope("]", 1, 2)
        } // user.data
    }

    override fun fillBannerImp(request: MediationBannerAdRequest, banner: JsonWriter) {
        // Only the requested width and height are written for banners here.
        banner.key("w").writeInt(request.getAdSize().getWidth())
        banner.key("h").writeInt(request.getAdSize().getHeight())
    }

    override fun fillApp(app: JsonWriter) {
        super.fillApp(app)
        app.key("publisher").apply {
            beginScope(3, "{")
            val appName = ServiceLocator.appInfo.appName
            if (appName != null) {
                key("name").writeString(appName)
            }
            key("ext").apply {
                beginScope(3, "{")
                key("installed_sdk").apply {
                    beginScope(3, "{")
                    key("id").writeString("YSO_BIDDING")

                    // YSO adapter
                    val adapter = AdapterRegistry.getByIndex(25).getAdapter(true)
                    // Both versions come from the adapter at registry index 25 and are split into
                    // numeric parts by writeSdkVersion.
                    writeSdkVersion(key("sdk_version"), adapter.getSDKVersion())
                    writeSdkVersion(key("adapter_version"), adapter.getAdapterVersion())

                    endScope("}", 3, 5)
                } // app.publisher.ext.installed_sdk
                endScope("}", 3, 5)
            } // app.publisher.ext
            endScope("}", 3, 5)
        } // app.publisher
    }

    companion object {
        @JvmStatic
        fun writeSdkVersion(writer: JsonWriter, version: String) {
            writer.beginScope(3, "{")
            // Missing or non-numeric parts become 0, and parts past the third are ignored. For
            // example, "7.12" gives major 7, minor 12, micro 0, and "1.x.3.4" gives 1, 0, 3.
            val split = version.split('.')
            for ((i, name) in arrayOf("major", "minor", "micro").withIndex()) {
                writer.key(name)
                writer.writeInt(split.getOrNull(i)?.toIntOrNull() ?: 0)
            }
            writer.endScope("}", 3, 5)
        }
    }
}
