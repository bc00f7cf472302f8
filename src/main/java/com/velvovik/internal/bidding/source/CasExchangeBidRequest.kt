/*
 * Customizes the shared OpenRTB bid request for the CAS exchange. When no endpoint is given, it
 * falls back to a built-in address. Each fill override adds JSON to the request that the base
 * class assembles, using nested beginScope/endScope pairs on a JsonWriter that must stay balanced.
 * Rewarded requests get a video impression with a companion end-card and a prebid rewarded flag.
 * Otherwise fillVideoImp writes a full-screen banner object, and sized banners and native ads have
 * their own writers. When content is loaded, loadAdContent first copies size, loss URL and
 * macro-expanded markup from the bid response into the content request, then hands over to the
 * base load.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbRequest
import com.velvovik.internal.content.AdContentRequest
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.android.CAS

internal class CasExchangeBidRequest(
    data: MediationData,
    request: AdContentRequest,
    endpointURL: String?
) : OpenRtbRequest(data, request, endpointURL ?: "https://ssp-eu.exchange.example", 5) {

    override fun isAdIdAllowed(): Boolean {
        // The base class check takes precedence: if it refuses, no privacy string can re-allow the
        // ad id.
        if (!super.isAdIdAllowed()) return false

        // Without a US privacy string the ad id is allowed only when GDPR does not apply
        val usGDPR = ServiceLocator.regulations.usPrivacyString?.getOrNull(2)
        // The third character of the US privacy string decides the case. For "1YYN" it is 'Y' and
        // the ad id is withheld; for "1YNN" it is 'N' and the ad id is allowed. A string shorter
        // than three characters counts as absent.
        return if (usGDPR == null) !ServiceLocator.privacy.isAppliesGDPR
        else usGDPR != 'Y'
    }

    override fun loadAdContent(
        request: MediationAdContentRequest,
        price: Double,
        currencyCode: Int
    ) {
        // Copied to a local so the null check below can smart-cast it; with no bid response the
        // method only delegates to the base load.
        val bidResponse = bidResponse
        if (bidResponse != null) {
            val obj = bidResponse.obj
            if (obj != null) {
                // Width and height from the bid object are passed to the content request under
                // exchange-specific parameter names.
                request.setParameter("cas_exchange_w", obj.optInt("w"))
                request.setParameter("cas_exchange_h", obj.optInt("h"))
            }

            // The loss notice is set only when the response yields a URL; the dollar sign is
            // escaped, so ${AUCTION_LOSS} is passed as literal text rather than interpolated.
            bidResponse.getNoticeUrl("lurl", 0.0, 0.0, "\${AUCTION_LOSS}")?.let {
                request.setParameter("cas_loss_url", it)
            }

            (request as AdContentRequest).adm = bidResponse.applyMacros(
                bidResponse.adm, adRequest.auctionId, price, ""
            )
        }
        // Runs last so the parameters and the rewritten markup are already on the request when the
        // base class loads it; the cast above requires the request to be an AdContentRequest.
        super.loadAdContent(request, price, currencyCode)
    }

    override fun fillImp(imp: JsonWriter) {
        super.fillImp(imp)
        // Identifies the display manager as CAS with the running SDK version, and clickbrowser 0
        // is sent for every format.
        imp.key("displaymanager").writeString("cas")
        imp.key("displaymanagerver").writeString(CAS.getSDKVersion())
        imp.key("clickbrowser").writeInt(0)
        // Only rewarded requests get imp.ext.prebid.is_rewarded_inventory = 1; each beginScope is
        // closed by a matching endScope in reverse order, so the objects nest correctly.
        if (adRequest.format == AdFormat.REWARDED) {
            imp.key("ext").apply {
                beginScope(3, "{")
                key("prebid").apply {
                    beginScope(3, "{")
                    key("is_rewarded_inventory").writeInt(1)
                    endScope("}", 3, 5)
                } // imp.ext.prebid
                endScope("}", 3, 5)
            } // imp.ext
        }
    }

    override fun fillVideoImp(imp: JsonWriter) {
        // Rewarded requests describe a video placement; any other format reaching this method is
        // described as a full-screen banner instead, with no video object.
        if (adRequest.format == AdFormat.REWARDED) {
            imp.key("video").apply {
                beginScope(3, "{")
                key("mimes").apply {
                    beginScope(1, "[")
                    writeString("video/mp4")
                    writeString("video/3gpp")
                    writeString("video/webm")
                    writeString("video/mkv")
                    endScope("]", 1, 2)
                }
                key("protocols").apply {
                    beginScope(1, "[")
                    writeInt(2) // VAST 2.0
                    writeInt(5) // VAST 2.0 Wrapper
                    endScope("]", 1, 2)
                }
                key("pos").writeInt(7) // Position on page: 7 - Full screen
                key("placement").writeInt(5) // 5 - Interstitial
                key("skip").writeInt(0) // Skip: no
                key("playbackend").writeInt(1) // 1 - On video completion or when terminated by user
                key("playbackmethod").apply {
                    beginScope(1, "[")
                    writeInt(1) // 1 - Initiates on Page Load with Sound On
                    endScope("]", 1, 2)
                }
                key("linearity").writeInt(1) // Linear = 1
                key("delivery").apply {
                    beginScope(1, "[")
                    writeInt(3) // 3 - Download
                    endScope("]", 1, 2)
                }
                // Screen dimensions are written on the video object itself and again inside the
                // companion ad, so the end-card covers the same full screen.
                putScreenSize(this)
                key("maxbitrate").writeInt(2500) // Max bitrate Kbps
                key("minduration").writeInt(5) // Min duration
                key("maxduration").writeInt(60) // Max duration
                // Blocked creative attributes for the video; the companion ad, the full-screen
                // banner and the sized banner each send their own, different list.
                key("battr").apply {
                    beginScope(1, "[")
                    writeInt(1)
                    writeInt(2)
                    writeInt(3)
                    writeInt(4)
                    writeInt(5)
                    writeInt(8)
                    writeInt(9)
                    writeInt(10)
                    writeInt(12)
                    writeInt(13)
                    writeInt(14)
                    writeInt(17)
                    writeInt(16)
                    endScope("]", 1, 2)
                }

                key("companiontype").apply {
                    beginScope(1, "[")
                    writeInt(1) // 1 - Static resource
                    writeInt(2) // 2 - HTML resource
                    writeInt(3) // 3 - iFrame resource
                    endScope("]", 1, 2)
                }
                // A single companion object inside an array; it is closed by the object endScope
                // and then the array endScope, in that order.
                key("companionad").apply {
                    beginScope(1, "[")
                    beginScope(3, "{")
                    key("id").writeString("1")
                    key("pos").writeInt(7) // Position on page: 7 - Full screen
                    key("vcm").writeInt(1) // 1 - Companion rendered as end-card
                    key("battr").apply {
                        beginScope(1, "[")
                        writeInt(1)
                        writeInt(2)
                        writeInt(6)
                        writeInt(7)
                        endScope("]", 1, 2)
                    }
                    putScreenSize(this)
                    endScope("}", 3, 5)
                    endScope("]", 1, 2)
                }
                endScope("}", 3, 5)
            }
        } else {
            // In this branch the screen size appears both as the single entry of format and
            // directly on the banner object.
            imp.key("banner").apply {
                beginScope(3, "{")
                key("pos").writeInt(7) // Position on page: 7 - Full screen
                key("format").apply {
                    beginScope(1, "[")
                    beginScope(3, "{")
                        putScreenSize(this)
                    endScope("}", 3, 5)
                    endScope("]", 1, 2)
                }
                putScreenSize(this)
                key("api").apply {
                    beginScope(1, "[")
                    writeInt(3) // 3 - MRAID-1
                    writeInt(5) // 5 - MRAID-2
                    writeInt(6) // 6 - MRAID-3
                    writeInt(7) // 7 - OMID-1
                    endScope("]", 1, 2)
                }
                key("battr").apply {
                    beginScope(1, "[")
                    writeInt(1)
                    writeInt(2)
                    writeInt(3)
                    writeInt(4)
                    writeInt(5)
                    writeInt(8)
                    writeInt(9)
                    writeInt(10)
                    writeInt(12)
                    writeInt(14)
                    writeInt(17)
                    endScope("]", 1, 2)
                }
                endScope("}", 3, 5)
            }
        }
    }

    override fun fillUser(user: JsonWriter) {
        super.fillUser(user)
        val consentString = ServiceLocator.privacy.consentString
        // When there is no consent string, no user.ext object is written at all.
        if (consentString != null) {
            user.key("ext").apply {
                beginScope(3, "{")
                key("consent").writeString(consentString)
                endScope("}", 3, 5)
            }
        }
    }

    override fun fillApp(app: JsonWriter) {
        super.fillApp(app)
        // The CAS SDK version is repeated here under app.ext.cas.ver, alongside the impression's
        // displaymanagerver.
        app.key("ext").apply {
            beginScope(3, "{")
            key("cas").apply {
                beginScope(3, "{")
                key("ver").writeString(CAS.getSDKVersion())
                endScope("}", 3, 5)
            }
            endScope("}", 3, 5)
        }
    }

    override fun fillBannerImp(request: MediationBannerAdRequest, banner: JsonWriter) {
        val adSize = request.getAdSize()
        // The API list is written before the size branch, so it is present on both the adaptive
        // and the fixed-size path.
        banner.key("api").apply {
            beginScope(1, "[")
            writeInt(3) // 3 - MRAID-1
            writeInt(5) // 5 - MRAID-2
            writeInt(6) // 6 - MRAID-3
            writeInt(7) // 7 - OMID-1
            endScope("]", 1, 2)
        }
        // For adaptive or inline sizes, the closest standard size is sent as w/h and listed first
        // in format, followed by the requested size. For example, if a 360x60 request finds
        // 320x50, then w=320, h=50 and format is [320x50, 360x60]. If no closest size is found,
        // the fixed-size path below is used.
        if (adSize.isAdaptive() || adSize.isInline()) {
            val size = adSize.findClosestSize()
            if (size != null) {
                banner.key("w").writeInt(size.getWidth())
                banner.key("h").writeInt(size.getHeight())
                banner.key("format").apply {
                    beginScope(1, "[")
                    beginScope(3, "{")
                    run {
                        key("w").writeInt(size.getWidth())
                        key("h").writeInt(size.getHeight())
                    }
                    endScope("}", 3, 5)

                    beginScope(3, "{")
                    run {
                        key("w").writeInt(adSize.getWidth())
                        key("h").writeInt(adSize.getHeight())
                    }
                    endScope("}", 3, 5)
                    endScope("]", 1, 2)
                }
                // Returning here means the adaptive path sends no pos or battr fields.
                return
            }
        }
        // Fixed-size path: the requested size alone is sent as w/h and as the one entry of format,
        // followed by footer position and blocked attributes.
        banner.key("w").writeInt(adSize.getWidth())
        banner.key("h").writeInt(adSize.getHeight())
        banner.key("format").apply {
            beginScope(1, "[")
            beginScope(3, "{")
            run {
                key("w").writeInt(adSize.getWidth())
                key("h").writeInt(adSize.getHeight())
            }
            endScope("}", 3, 5)
            endScope("]", 1, 2)
        }
        banner.key("pos").writeInt(5) // Position on page: 5 - Footer
        banner.key("battr").apply {
            beginScope(1, "[")
            writeInt(3)
            writeInt(4)
            writeInt(5)
            writeInt(6)
            writeInt(7)
            writeInt(8)
            writeInt(9)
            writeInt(10)
            writeInt(11)
            writeInt(12)
            writeInt(13)
            writeInt(14)
            writeInt(15)
            endScope("]", 1, 2)
        }
    }

    override fun fillNativeImp(request: MediationNativeAdRequest, imp: JsonWriter) {
        imp.key("native").apply {
            beginScope(3, "{")
            // The native request is sent as an escaped JSON string, not a nested object. It asks
            // for a title, two images, several data fields and a video asset, with ids 1 to 11,
            // and its ver of 1.2 matches the ver key written next.
            key("request").writeString(
                "{\"native\":" +
                        "{\"ver\":\"1.2\"," +
                        "\"context\":1," +
                        "\"privacy\":1," +
                        "\"eventtrackers\":[" +
                        "{\"event\":1,\"methods\":[1,2]}" +
                        "]," +
                        "\"assets\":[" +
                        "{\"id\":1,\"title\":{\"len\":140}}," +
                        "{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}}," +
                        "{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}}," +
                        "{\"id\":4,\"data\":{\"type\":1,\"len\":25}}," +
                        "{\"id\":5,\"data\":{\"type\":2,\"len\":140}}," +
                        "{\"id\":6,\"data\":{\"type\":3}}," +
                        "{\"id\":7,\"data\":{\"type\":4}}," +
                        "{\"id\":8,\"data\":{\"type\":6}}," +
                        "{\"id\":9,\"data\":{\"type\":11,\"len\":25}}," +
                        "{\"id\":10,\"data\":{\"type\":12,\"len\":25}}," +
                        "{\"id\":11,\"video\":" +
                        "{\"mimes\":[\"video\\/mp4\"],\"minduration\":5,\"maxduration\":60,\"protocols\":[2,3,5,6]}" +
                        "}" +
                        "]}}"
            )
            key("ver").writeString("1.2")
            endScope("}", 3, 5)
        }
    }
}
