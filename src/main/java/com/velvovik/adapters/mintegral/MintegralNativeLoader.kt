/*
 * Loads one Mintegral native campaign when run as a Runnable. A request with a bid response loads
 * through the bidding handler, and any other request loads through the plain handler. Both paths
 * ask for one ad with video support, apply the watermark and listen here. On load, the first
 * campaign is wrapped in a `MintegralNativeAd` and the request is cleared. The creative id and
 * revenue precision then come from whichever handler exists. The icon or main image is preloaded
 * before success, and impression and click events go to the built ad's listener.
 */
package com.velvovik.adapters.mintegral

import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.NativeListener

internal class MintegralNativeLoader(
    request: MediationNativeAdRequest
) : MediationAdLoader, NativeListener.NativeAdListener,
    Runnable {

    /**
     * Cleared on the first load or error, so only one outcome is reported and later runs do
     * nothing.
     */
    private var request: MediationNativeAdRequest? = request

    /**
     * Only one of the two handlers is ever set by `run`. Which one is non-null decides the
     * creative id source and revenue precision in `onAdLoaded`.
     */
    private var bidHandler: MBBidNativeHandler? = null
    private var nativeHandler: MBNativeHandler? = null
    private var currentAd: MintegralNativeAd? = null

    override fun run() {
        request?.let {
            // A null bid response means a plain load; any non-null value takes the bidding path.
            if (it.bidResponse == null) {
                loadNative(it)
            } else {
                loadBidNative(it)
            }
        }
    }

    private fun loadBidNative(request: MediationNativeAdRequest) {
        val properties = MBBidNativeHandler.getNativeProperties(
            request.getPlacement(), request.unitId
        )!!
        // One ad is requested, which matches `onAdLoaded` reading only index 0.
        properties["ad_num"] = 1
        properties["videoSupport"] = true
        MBBidNativeHandler(properties, request.context).also {
            bidHandler = it
            request.applyWatermark(it)
            it.setAdListener(this)
            it.bidLoad(request.bidResponse)
        }
    }

    private fun loadNative(request: MediationNativeAdRequest) {
        val properties = MBNativeHandler.getNativeProperties(
            request.getPlacement(), request.unitId
        )!!
        properties["ad_num"] = 1
        properties["videoSupport"] = true
        MBNativeHandler(properties, request.context).also {
            nativeHandler = it
            request.applyWatermark(it)
            it.setAdListener(this)
            it.load()
        }
    }

    override fun onLoggingImpression(adType: Int) {
        // Events that arrive before an ad is built are dropped, because `currentAd` is still null.
        currentAd?.let { it.listener?.onAdImpression(it) }
    }

    override fun onAdClick(campaign: Campaign) {
        currentAd?.let { it.listener?.onAdClicked(it) }
    }

    override fun onAdFramesLoaded(frames: List<Frame>?) {
    }

    /**
     * Also reached from `onAdLoaded` on an empty result. It reports to any pending request, then
     * releases whichever handler was created.
     */
    override fun onAdLoadError(message: String) {
        request?.onFailure(message.toAdError())
        request = null

        nativeHandler?.release()
        nativeHandler = null
        bidHandler?.bidRelease()
        bidHandler = null
    }

    override fun onAdLoaded(listCampaigns: List<*>?, adType: Int) {
        // A null list and an empty list are both treated as a load error.
        if (listCampaigns.isNullOrEmpty()) {
            onAdLoadError("Loaded zero campaigns")
            return
        }

        // If the request was already consumed, this load is ignored.
        val request = request ?: return
        this.request = null

        val campaign = listCampaigns[0] as Campaign
        val ad = MintegralNativeAd(campaign, request, nativeHandler, bidHandler)
        // The ad's CPM is set to the request's floor, not to a value read from the campaign.
        ad.costPerMille = request.floor
        currentAd = ad

        // The bidding path sets precision 1 and the plain path sets 2. Only one block runs, since
        // only one handler is set.
        bidHandler?.let {
            ad.setCreativeId(it.getCreativeIdWithUnitId())
            ad.revenuePrecision = 1
        }
        nativeHandler?.let {
            ad.setCreativeId(it.getCreativeIdWithUnitId())
            ad.revenuePrecision = 2
        }

        // Preload the icon first, then the main image, before reporting success
        if (ad.iconUri != null && ad.icon == null) {
            // `ad` is passed as the block that receives the loaded image.
            campaign.loadIconUrlAsyncWithBlock(ad)
        } else if (ad.mediaImageUri != null && ad.mediaImage == null) {
            campaign.loadImageUrlAsyncWithBlock(ad)
        } else {
            ad.loadSuccess(null, 2)
        }
    }
}
