/*
 * Runs a bid for one BiddingUnit. The constructor sets the unit id, and requestBid gives the
 * builder the unit and sets precision 1 before the base bid starts. The HTTP reply arrives in
 * onReceiveHttpResponse, where a parsed bid is stored on the unit and the unit is passed to
 * requestLoad. onAdLoadSuccess then routes the loaded ad by type: it either completes through the
 * base class with the unit standing in for the ad, or hands a MediationAgent to the unit.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.BidResponseParser
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.AdContentRequest
import com.velvovik.internal.http.HttpResponseListener
import com.velvovik.internal.http.HttpResult
import com.velvovik.internal.mediation.MediationData
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

class BiddingUnitRequest(
    @JvmField val biddingUnit: BiddingUnit,
    request: AdContentRequest
) : MediationBidRequestBase(biddingUnit.networkInfo as MediationData, request), HttpResponseListener {

    init {
        infoData.setUnitId(biddingUnit.unitId)
    }

    override fun onAdLoadSuccess(
        request: MediationAdUnitRequest,
        ad: MediationAd
    ) {
        // The base class always receives biddingUnit rather than the raw ad, except for
        // MediationAgent, which the unit takes over.
        when (ad) {
            is MediationAdBid -> {
                super.onAdLoadSuccess(request, biddingUnit)
            }
            is MediationAgent -> {
                // This stays the load callback while the unit receives both the request and the
                // agent.
                val requestAdContent = request as AdContentRequest
                requestAdContent.setLoadCallback(this)
                biddingUnit.setLoadAdRequest(requestAdContent)
                biddingUnit.onLoaded(ad)
            }
            else -> {
                // Plain ads are wrapped: their CPM becomes a new BidResponse, and their creative
                // id and precision move onto the unit.
                biddingUnit.setActiveAd(ad)
                biddingUnit.setBid(BidResponse(ad.costPerMille))
                biddingUnit.setCreativeId(ad.creativeId)
                biddingUnit.setRevenuePrecision(ad.revenuePrecision)
                super.onAdLoadSuccess(request, biddingUnit)
            }
        }
    }

    override fun onReceiveHttpResponse(response: HttpResult) {
        val json = response.json
        // Status is checked before error and body, so a 204 or 400 is reported even when an error
        // is present; other codes fall through to the error and body checks.
        when (response.statusCode) {
            204 -> {
                adRequest.onFailure(AdError.NO_FILL)
            }
            400 -> {
                adRequest.onFailure(AdError(10, "Invalid Bid request"))
            }
            else ->  {
                when {
                    response.error != null -> {
                        adRequest.onFailure(AdError(0, response.error.toString()))
                    }
                    json == null || json.length() == 0 -> {
                        if (CAS.settings.debugMode) {
                            Log.println(Log.VERBOSE, "CAS.AI", "${getLogTag()}: Bid Response with empty json body")
                        }
                        adRequest.onFailure(AdError.NO_FILL)
                    }
                    else -> {
                        // Throws ClassCastException unless adRequest is a BidRequestBuilder.
                        val adRequest = adRequest as BidRequestBuilder
                        // Parse exceptions are logged and treated as no bid, so getErrorMessage
                        // below reports the failure.
                        val bidResponse = try {
                            BidResponseParser.parse(json, adRequest.auctionContext)
                        } catch (th: Throwable) {
                            Log.println(
                                Log.ERROR,
                                "CAS.AI",
                                getLogTag() + ": Create bid response" + ThrowableFormatter.format(th, StringBuilder(": "))
                            )
                            null
                        }
                        if (bidResponse != null) {
                            biddingUnit.setBid(bidResponse)
                            biddingUnit.setCreativeId(bidResponse.creativeID)

                            adRequest.requestLoad(null, biddingUnit)
                        } else {
                            adRequest.onFailure(
                                AdError(
                                    0,
                                    BidResponseParser.getErrorMessage(json)
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    override fun requestBid(mainRequest: AdContentRequest, auctionId: String, price: Double) {
        (adRequest as BidRequestBuilder).openRtbVersion = biddingUnit
        // Forces precision 1 on the unit before the base class starts the bid.
        biddingUnit.setRevenuePrecision(1)
        super.requestBid(mainRequest, auctionId, price)
    }
}
