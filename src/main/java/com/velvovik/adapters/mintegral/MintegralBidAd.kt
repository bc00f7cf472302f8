/*
 * Runs a Mintegral header bid and presents the result to the mediation core as a bid. The
 * constructor starts the bid at once and registers this object as the listener. The first
 * onSuccessed or onFailed callback settles the stored bid request and clears it, so later
 * callbacks do nothing. A successful response is kept for its token, price and notices.
 * loadAdContent sends the win notice and passes the placement id on to the content request.
 * noticeLoss sends the loss notice and drops the response.
 */
package com.velvovik.adapters.mintegral

import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.cleversolutions.ads.AdError
import com.mbridge.msdk.mbbid.common.BidResponsedEx
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

internal class MintegralBidAd(
    request: MediationAdBidRequest,
    bidParams: CommonBidRequestParams,
    private val placementId: String?
) : MediationAdBase(), MediationAdBid, MediationAdLoader, BidListennning {

    private val format = request.format
    private val context = request.context
    private var bidRequest: MediationAdBidRequest? = request

    private var bidResponse: BidResponsed? = null

    init {
        val manager = BidManager(bidParams)
        // The listener is registered before bid() so that no result can arrive unobserved.
        manager.setBidListener(this)
        manager.bid()
    }

    override fun destroy() {
        super.destroy()
        bidResponse = null
        bidRequest = null
    }

    override fun getBidResponse(): String? = bidResponse?.bidToken

    override fun loadAdContent(request: MediationAdContentRequest, bid: Double, network: Int) {
        bidResponse?.sendWinNotice(context)
        // The key is format.field + "_placement", the same key the placement extension reads, so
        // the content loader finds this placement id.
        request.setParameter(format.field + "_placement", placementId)
        request.loadAdContent()
    }

    override fun noticeLoss(status: Int, bid: Double, network: Int) {
        bidResponse?.sendLossNotice(
            context,
            if (status == 2) BidLossCode.bidWinButNotShow() else BidLossCode.bidPriceNotHighest()
        )
        bidResponse = null
    }

    override fun onFailed(message: String?) {
        bidRequest?.onFailure(message.toAdError())
        bidRequest = null
    }

    override fun onSuccessed(response: BidResponsed?) {
        // The request is cleared before it is settled, so a repeated callback returns here and
        // does nothing.
        val request = bidRequest ?: return
        bidRequest = null
        if (response == null) {
            request.onFailure(AdError(0, "Loaded null bid response"))
            return
        }
        bidResponse = response
        // If the price cannot be converted, the cost per mille falls back to 0.0 rather than
        // failing the bid.
        costPerMille = try {
            response.price.toDouble()
        } catch (ignored: Throwable) {
            0.0
        }
        if (response is BidResponsedEx) creativeId = response.cid
        revenuePrecision = 1
        request.onSuccess(this)
    }
}
