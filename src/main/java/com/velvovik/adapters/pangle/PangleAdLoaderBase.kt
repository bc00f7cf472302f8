/*
 * Shared Pangle loading and bidding flow for every ad format. A subclass's loadAd stores the
 * request and starts the SDK load, and the SDK answers through onAdLoaded or onError. handleAd
 * prices the loaded ad and wraps it via createAd. For a bid request it returns this loader as the
 * bid; for any other request it passes the wrapper to notifySuccess. After a bid, loadAdContent
 * reports the win and delivers the stored wrapper, and noticeLoss reports the loss. Both depend on
 * clientBidding, which handleAd sets.
 */
package com.velvovik.adapters.pangle

import android.util.Log

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork

import java.util.Locale

internal abstract class PangleAdLoaderBase<T : PangleAd, W : MediationAd>(
    placementId: String
) : MediationAdBase(24, placementId),
    MediationAdLoaderWork,
    PAGLoadListener,
    MediationAdBid {

    private var ad: W? = null
    private var request: MediationAdUnitRequest? = null
    /**
     * Stays null until an ad loads, so getBidResponse returns null before then and a fixed
     * placeholder afterwards.
     */
    private var bidToken: String? = null
    private var clientBidding: PAGClientBidding? = null

    override fun destroy() {
        super.destroy()
        clientBidding = null
        ad = null
    }

    final override fun getBidResponse(): String? = bidToken

    final override fun isExpired(): Boolean {
        // When no wrapper exists the right side is null != false, which is true, so an unloaded
        // loader counts as expired.
        return super.isExpired() || ad?.isExpired() != false
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        this.request = request
        // The global user data is applied before any subclass starts its SDK load.
        request.applyUserData()
    }

    final override fun loadAdContent(request: MediationAdContentRequest, bid: Double, network: Int) {
        val client = clientBidding
        if (client == null) {
            request.onFailure(AdError(0, "Bid client is null"))
            return
        }
        val ad = ad
        if (ad == null) {
            request.onFailure(AdError(0, "Bid Ad is null"))
            return
        }

        // The win is reported to Pangle before the already-loaded wrapper is delivered.
        client.win(bid)
        notifySuccess(request, ad)
    }

    final override fun noticeLoss(status: Int, bid: Double, network: Int) {
        val client = clientBidding ?: run {
            Log.e("CAS.AI", "Bigo Bid client is null")
            return
        }

        // Four network ids get fixed short names; for example, 9 is reported as "fan". All other
        // ids use the lowercased display name.
        val lostAdn = when (network) {
            0 -> "admob"
            5 -> "applovin"
            9 -> "fan"
            14 -> "is"
            else -> AdNetwork.getDisplayName(network).lowercase(Locale.ENGLISH)
        }
        // Statuses 102 and 103 both report "102"; any status not listed reports "1".
        val lostType = when (status) {
            2 -> "2"
            100 -> "100"
            102, 103 -> "102"
            else -> "1"
        }
        client.loss(bid, lostType, lostAdn)
    }

    override fun onAdLoaded(ad: Any?) {
        @Suppress("UNCHECKED_CAST")
        handleAd(ad as? T)
    }

    final override fun onError(code: Int, message: String?) {
        // Clearing the request makes any later load callback return early in handleAd.
        request?.onFailure(code.toAdError(message))
        request = null
    }

    abstract fun createAd(ad: T): W

    fun handleAd(ad: T?) {
        val request = request ?: return
        if (ad == null) {
            request.onFailure(AdError.NO_FILL)
            return
        }

        // A "price" extra makes this a bid price at precision 1. Without it, a non-bid request
        // uses the request floor at precision 2, and a bid request fails with code 10.
        val bidPrice = ad.getExtraInfo("price") as? Number
        if (bidPrice != null) {
            costPerMille = bidPrice.toDouble()
            revenuePrecision = 1
        } else if (request !is MediationAdBidRequest) {
            costPerMille = request.floor
            revenuePrecision = 2
        } else {
            request.onFailure(AdError(10, "Not bidding placement"))
            return
        }
        bidToken = "Not used"
        // An ad that does not implement PAGClientBidding leaves this null, so loadAdContent would
        // fail with "Bid client is null".
        clientBidding = ad as? PAGClientBidding

        val target = createAd(ad)
        this.ad = target

        creativeId = ad.getExtraInfo("tag_id")?.toString()
        // The wrapper gets the same creative id, precision and price as the loader that reported
        // it.
        target.creativeId = creativeId
        target.revenuePrecision = revenuePrecision
        target.costPerMille = costPerMille

        if (request is MediationAdBidRequest) {
            request.onSuccess(this)
        } else {
            notifySuccess(request, target)
        }
        // Cleared only after success, so a second load callback then returns at the first line.
        this.request = null
    }

    abstract fun notifySuccess(
        request: MediationAdUnitRequest,
        ad: W
    )
}
