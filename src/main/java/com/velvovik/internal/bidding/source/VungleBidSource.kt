/*
 * Extends the OpenRTB bid request with fields specific to Vungle. The endpoint is the config's
 * "endpoint", or a URL built from "EndPointID". The fill overrides each call the base
 * implementation first, where one exists, and then add to that section. The signal data goes in
 * imp.ext.vungle.bid_token, GDPR consent goes in user, and the app and publisher ids come from the
 * config.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbRequest
import com.velvovik.internal.content.AdConfig
import com.velvovik.internal.content.AdContentRequest
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationNativeAdRequest

class VungleBidSource(
    data: MediationData,
    request: AdContentRequest,
    config: AdConfig
) : OpenRtbRequest(
    data,
    request,
    config.getStrParameter("endpoint")
        ?: ("https://rtb.ads.vungle.com/bid/t/" + (config.getStrParameter("EndPointID")
            ?: "YOUR_ENDPOINT_ID")),
    5
) {

    @JvmField
    val appId: String = config.appId()

    /**
     * Empty when "AccountID" is not configured, which makes fillApp skip the publisher object.
     */
    @JvmField
    val publisherId: String = config.getStrParameter("AccountID") ?: ""

    init {
        // Registered once, at construction.
        parameters().setParameter("cas_mediation_ver", "16.0.0")
    }

    override fun fillImp(imp: JsonWriter) {
        super.fillImp(imp)
        imp.apply {
            name("displaymanager").string("Vungle")
            // Uses the SDK version of the adapter that the registry holds at index 1.
            name("displaymanagerver").string(
                AdapterRegistry
                    .getByIndex(1)
                    .getAdapter(true)
                    .getSDKVersion()
            )
            // Writes imp.ext.vungle.bid_token and closes the two objects in reverse order of
            // opening.
            val ext = name("ext").open(3, "{")
            val vungle = ext.name("vungle").open(3, "{")
            vungle.name("bid_token").string(signalData)
            vungle.close("}", 3, 5)
            ext.close("}", 3, 5)
            // Ad-view formats get an empty "video" object.
            if (request.format.isAdView) {
                name("video").open(3, "{").close("}", 3, 5)
            }
        }
    }

    override fun fillUser(user: JsonWriter) {
        super.fillUser(user)
        val consent = ServiceLocator.consent
        val appliesGDPR = consent.isAppliesGDPR
        // The TCF consent string is sent only when GDPR applies.
        if (appliesGDPR) {
            consent.getConsentString()?.let { value ->
                user.name("consent").string(value)
            }
        }
        // The ext object is written even when GDPR does not apply and it stays empty.
        val ext = user.name("ext").open(3, "{")
        if (appliesGDPR) {
            // A null from hasConsent leaves ext.consent out; otherwise true is sent as 1 and false
            // as 0.
            val vungleConsent = consent.hasConsent(33)?.let { boolean ->
                if (boolean) 1 else 0
            }
            if (vungleConsent != null) {
                ext.name("consent").value(vungleConsent)
            }
        }
        ext.close("}", 3, 5)
    }

    override fun fillNativeImp(request: MediationNativeAdRequest, imp: JsonWriter) {
        val native = imp.name("native").open(3, "{")
        native.name("request")
            .string("{\"native\":{\"ver\":\"1.2\",\"context\":1,\"privacy\":1,\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}],\"assets\":[{\"id\":1,\"title\":{\"len\":140}},{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}},{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}},{\"id\":4,\"data\":{\"type\":1,\"len\":25}},{\"id\":5,\"data\":{\"type\":2,\"len\":140}},{\"id\":6,\"data\":{\"type\":3}},{\"id\":7,\"data\":{\"type\":4}},{\"id\":8,\"data\":{\"type\":6}},{\"id\":9,\"data\":{\"type\":11,\"len\":25}},{\"id\":10,\"data\":{\"type\":12,\"len\":25}},{\"id\":11,\"video\":{\"mimes\":[\"video\\/mp4\"],\"minduration\":5,\"maxduration\":60,\"protocols\":[2,3,5,6]}}]}}")
        native.name("ver").string("1.2")
        val api = imp.name("api")
        api.open(1, "[")
        api.value(5)
        api.close("]", 1, 2)
        val battr = imp.name("battr")
        battr.open(1, "[")
        battr.value(5)
        battr.close("]", 1, 2)
        native.close("}", 3, 5)
    }

    override fun fillApp(app: JsonWriter) {
        super.fillApp(app)
        app.name("id").string(appId)
        // The publisher object appears only when an account id is set, and its name only when
        // publisherName is known.
        if (publisherId.isNotEmpty()) {
            val publisher = app.name("publisher").open(3, "{")
            publisher.name("id").string(publisherId)
            val publisherName = ServiceLocator.deviceInfo.publisherName
            if (publisherName != null) {
                publisher.name("name").string(publisherName)
            }
            publisher.close("}", 3, 5)
        }
    }
}
