/*
 * Runs one server-side bid for an ad source. requestBid stores the auction id and price, then
 * either reuses cached signal data or starts the adapter's signal load, and onSignalAdSuccess
 * moves to an IO thread where fetchBid posts the subclass's JSON body to endpoint. onBidResponse
 * parses the reply into bidResponse, sets adRequest.price and adMarkup, sets a five-minute expiry
 * and asks adRequest to load. After the auction, loadAdContent fires the win URL and starts the
 * content load, while noticeLoss fires the loss URL. Both end in resetState, which clears the bid
 * so the object can bid again.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.BidResponseParser
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.bidding.source.YandexBidSource
import com.velvovik.internal.content.AdContentRequest
import com.velvovik.internal.content.BidException
import com.velvovik.internal.http.HttpHelper
import com.velvovik.internal.http.RetryingHttpCall
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http2.ConnectionShutdownException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Subclasses supply getRequestBody and may override getAdMarkup, createRequestBuilder, isDirectBid
 * and onBidResponse; an empty endpoint makes requestBid fail at once.
 */
abstract class BaseBidRequest(
    data: MediationData, request: AdContentRequest, @JvmField val endpoint: String
) : BidRequestBase(data, request), MediationAdSignalCallback {

    /**
     * Parsed bid, set by onBidResponse and cleared by requestBid and resetState; it gates
     * noticeLoss and the win and billing URLs in loadAdContent.
     */
    @JvmField var bidResponse: BidResponse? = null
    /**
     * Set in requestBid and passed to BidResponseParser.parse so the parsed bid is tied to this
     * auction.
     */
    @JvmField var auctionId: String = ""
    /**
     * Emptied by resetState, so the cache_signals path in requestBid reuses it only when no reset
     * ran since the last signal load.
     */
    @JvmField var signalData: String = ""

    override fun getCreativeId(): String? {
        return bidResponse?.creativeID
    }

    /**
     * Ignored: getCreativeId always reads the creative id from bidResponse.
     */
    override fun setCreativeId(creativeId: String) {
    }

    /**
     * Reports not expired only while a bid exists and expireTime is set and not yet passed; an
     * unset expireTime of 0 counts as expired.
     */
    final override fun isExpired(): Boolean {
        if (getBidResponse() != null && expireTime != 0L && expireTime >= System.currentTimeMillis()) {
            return false
        }
        return true
    }

    /**
     * Unlike isExpired, an unset expireTime of 0 counts as still cached here. Once the time has
     * passed, it tells the listener and sends a loss notice, which resets state when bidResponse
     * is set.
     */
    final override fun isAdCached(): Boolean {
        if (getBidResponse() == null || isLost()) return false
        if (expireTime != 0L && (expireTime <= System.currentTimeMillis())) {
            try {
                // Listener failures are logged and swallowed so the loss notice below still runs.
                listener?.onAdExpired(this)
            } catch (th: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    getLogTag() + ": Expire" + ThrowableFormatter.format(th, StringBuilder(": "))
                )
            }
            // Reports the expiry as a loss at price 0.0.
            noticeLoss(2, 0.0, 33)
            return false
        }
        return true
    }

    /**
     * Called for a winning bid. It keeps the higher of the stored clearing price and newPrice
     * together with that winner's index, sends the win notice, stores the billing call and
     * creative id as parameters on request, then starts the content load and resets bid state.
     */
    override fun loadAdContent(request: MediationAdContentRequest, newPrice: Double, newIndex: Int) {
        if (clearingPrice < newPrice) {
            clearingPrice = newPrice
            winnerIndex = newIndex
        }
        stage = 10
        // Without a clearing price, fall back to a share of the bid price
        if (clearingPrice < 0.0001) {
            // E.g. a bid price of 2.0 with no clearing price gives 1.6.
            clearingPrice = adRequest.price * 0.8
        }
        if (CAS.settings.debugMode) {
            val priceFormat = ServiceLocator.priceFormat
            Log.println(
                Log.DEBUG, "CAS.AI",
                getLogTag() + ": " + "Won notice \$" + priceFormat.format(adRequest.price) +
                    ", clearing price \$" + priceFormat.format(clearingPrice) +
                    " from " + AdapterRegistry.getByIndex(winnerIndex).adapterName
            )
        }
        val bidResponse = bidResponse
        if (bidResponse != null) {
            bidResponse.createWinNoticeUrl(clearingPrice)?.let {
                // The win notice is run at once, while the billing call below is only built and
                // stored under cas_bid_bill, not run here.
                RetryingHttpCall(createRequestBuilder(it), this, 0)
                    .run()
            }
            bidResponse.createBillingUrl(clearingPrice)?.let {
                if (CAS.settings.debugMode) {
                    Log.println(
                        Log.VERBOSE,
                        "CAS.AI",
                        "${getLogTag()}: Create billing url: $it"
                    )
                }
                request.setParameter("cas_bid_bill", RetryingHttpCall(createRequestBuilder(it), this, 2000))
            }
            request.setParameter("cas_bid_crid", getCreativeId())
        }
        // Throws ClassCastException unless the caller passes an AdContentRequest; after this line
        // request is smart-cast for the calls below.
        request as AdContentRequest
        request.auctionHandler = auctionHandler
        request.cancelJob()
        CASHandler.post(50000, request)
        request.loadAdContent()
        // Runs last because the win URLs, billing URL and creative id above still read
        // bidResponse.
        resetState()
    }

    /**
     * Sends a loss URL at most once per bid. Nothing happens without bidResponse or once isLost()
     * is true; otherwise the URL built from reason and price is fired and state is reset.
     */
    final override fun noticeLoss(reason: Int, price: Double, adapterIndex: Int) {
        val bidResponse = bidResponse ?: return
        if (isLost()) {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "${getLogTag()}: Operation Notice Loss not applied"
                )
            }
            return
        }
        if (CAS.settings.debugMode) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                getLogTag() + ": " + "Loss notice reason " + reason + ", won " +
                    AdapterRegistry.getByIndex(adapterIndex).adapterName + ":" +
                    "\$" + ServiceLocator.priceFormat.format(price)
            )
        }
        bidResponse.createLossNoticeUrl(reason, price)?.let {
            RetryingHttpCall(createRequestBuilder(it), this, 0).run()
        }
        resetState()
    }

    final override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        super.onAdLoadSuccess(request, ad)
        // Cleared only after the base class has handled the success.
        fetchCallback = null
    }

    final override fun onSignalAdFailure(error: AdError) {
        // Only error code 0 can be turned into a success with empty signals.
        if (error.code == 0) {
            val config = auctionHandler.configStore.load()
            val formatId = config.formatId
            // Format ids 15 and 25 pass 1 as the fallback value for empty_signals and all others
            // pass 0. E.g. formatId 25 with no stored value accepts empty signals.
            val adFormat = if (formatId != 15 && formatId != 25) 0 else 1
            if (config.getIntParameter("empty_signals", adFormat) == 1) {
                if (CAS.settings.debugMode) {
                    Log.println(
                        Log.VERBOSE,
                        "CAS.AI",
                        "${getLogTag()}: Apply empty signal data"
                    )
                }
                onSignalAdSuccess("")
                return
            }
        }
        // Any other error, or the setting being off, fails the load.
        onAdLoadFailure(adRequest, error)
    }

    /**
     * Stores the signals, makes this the load callback and stamps lastSignalTime. It then fetches
     * on the IO executor, because fetchBid blocks on a synchronous HTTP call.
     */
    override fun onSignalAdSuccess(signalData: String) {
        this.signalData = signalData
        adRequest.setLoadCallback(this)
        adRequest.lastSignalTime = System.currentTimeMillis()
        CASHandler.postIO { fetchBidSafely(this) }
    }

    /**
     * Clears every bid-specific value, including the adapter request's markup and price, so
     * isAdCached reports nothing cached until the next onBidResponse.
     */
    final override fun resetState() {
        expireTime = 0L
        auctionId = ""
        signalData = ""
        bidResponse = null
        adRequest.adMarkup = null
        adRequest.price = 0.0
        super.resetState()
    }

    fun getBidFloor(): Double {
        // A non-negative adapter bid_floor is read as hundredths, e.g. 150 gives 1.5.
        val adapterFloor = adRequest.adapter?.config?.getIntParameter("bid_floor", -1) ?: -1
        if (adapterFloor >= 0) {
            return adapterFloor / 100.0
        }
        val price = adRequest.price
        // Otherwise the price is floored to two decimals, e.g. 1.239 gives 1.23, and a price of
        // 0.01 or less gives 0.01.
        return if (price > 0.01) kotlin.math.floor(price * 100) / 100.0 else 0.01
    }

    final override fun requestBid(mainRequest: AdContentRequest, auctionId: String, price: Double) {
        // Drops any previous bid before a new one starts.
        pendingBid = null
        bidResponse = null
        stage = 10

        if (endpoint.isEmpty()) {
            onAdLoadFailure(adRequest, AdError(10, "Endpoint not set"))
            return
        }
        adRequest.price = price
        this.auctionId = auctionId
        adRequest.setUnitRequest(mainRequest)
        // When cache_signals is 1 and signals are held, they are reused and the adapter is
        // skipped. Otherwise signals are reloaded, with this set as the signal callback.
        if (signalData.isNotEmpty() && auctionHandler.configStore
                .load()
                .getIntParameter("cache_signals", 0) == 1) {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.VERBOSE,
                    "CAS.AI",
                    "${getLogTag()}: Apply signal data from cache"
                )
            }
            onSignalAdSuccess(signalData)
        } else {
            signalData = ""
            adRequest.signalCallback = this
            adRequest.startLoad()
        }
    }

    /**
     * Body for the bid POST; called from fetchBid on the IO thread.
     */
    abstract fun getRequestBody(): String

    /**
     * Blocks on HTTP, so it must run off the main thread, as fetchBidSafely does.
     */
    fun fetchBid(url: String) {
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "${getLogTag()}: Fetch bid")
        }
        val requestBody = getRequestBody()
        val requestBuilder = createRequestBuilder(url)
        HttpHelper.setJsonBody(requestBuilder, requestBody, isDirectBid)
        try {
            onBidResponse(HttpHelper.executeSync(requestBuilder, this))
        } catch (th: Throwable) {
            if (ServiceLocator.isLogEnabled() && CAS.settings.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    getLogTag() + ": (D) Network error" + ThrowableFormatter.format(th, StringBuilder(": "))
                )
            }
            // Connection, host, shutdown, interruption and timeout failures map to code 9. SSL and
            // no-route errors keep only the class name, and anything else keeps its full toString.
            adRequest.onFailure(
                when (th) {
                    is UnknownHostException,
                    is ConnectException,
                    is ConnectionShutdownException,
                    is InterruptedIOException,
                    is TimeoutException -> AdError(9)
                    is SSLException,
                    is NoRouteToHostException -> AdError(0, th.javaClass.simpleName)
                    else -> AdError(0, th.toString())
                }
            )
        }
    }

    open fun getAdMarkup(bid: BidResponse): String? {
        // An empty adm becomes null, so adMarkup stays unset for bids without markup.
        return bid.adm.takeIf { it.isNotEmpty() }
    }

    /**
     * The bid, win, billing and loss calls all use this builder, so headers added here go on each
     * of them. The device user agent and country headers are added only when known.
     */
    open fun createRequestBuilder(url: String): Request.Builder {
        return Request.Builder()
            .url(url)
            .header("User-Agent", "CAS/4.3.0")
            .also {
                ServiceLocator.deviceInfo.userAgent?.let { ua -> it.addHeader("X-Device-User-Agent", ua) }
                ServiceLocator.geoInfo.countryCode?.let { country -> it.addHeader("X-Country-Code", country) }
            }
    }

    open val isDirectBid: Boolean
        get() = this !is YandexBidSource

    /**
     * Every branch reports to adRequest. A 204 or an empty 200 body is no fill, 4xx maps to code
     * 10, other codes map to 0, and any exception while reading or parsing becomes a BidException.
     */
    open fun onBidResponse(response: Response) {
        try {
            val serverResponse = HttpHelper.readBody(response)
            when (val responseCode = response.code) {
                204 -> {
                    adRequest.onFailure(AdError.NO_FILL)
                }
                200 -> {
                    if (serverResponse.isNullOrEmpty()) {
                        if (CAS.settings.debugMode) {
                            Log.println(
                                Log.VERBOSE,
                                "CAS.AI",
                                "${getLogTag()}: Bid Response with empty json body"
                            )
                        }
                        adRequest.onFailure(AdError.NO_FILL)
                    } else {
                        if (MediationAdFactory.isDevLogsEnabled()) {
                            // Logged in 3500-character pieces because Logcat truncates long lines.
                            serverResponse
                                .chunked(3500)
                                .forEach {
                                    if (CAS.settings.debugMode) {
                                        Log.println(
                                            Log.VERBOSE,
                                            "CAS.AI",
                                            "${getLogTag()}: " + "(D) Response: $it"
                                        )
                                    }
                                }
                        }
                        // A body that is a JSON array or scalar throws ClassCastException here,
                        // and the outer catch reports it.
                        val json = JSONTokener(serverResponse).nextValue() as JSONObject
                        val bidResponse = BidResponseParser.parse(json, auctionId)
                        if (bidResponse == null) {
                            adRequest.onFailure(
                                AdError(
                                    0,
                                    BidResponseParser.getErrorMessage(json)
                                )
                            )
                            return
                        }

                        // Stored before the checks below, so a later failure still leaves it set
                        // on this object.
                        this.bidResponse = bidResponse
                        val price = bidResponse.price
                        adRequest.price = price
                        // A price below 0.001 becomes 1.0 when fallback prices are allowed;
                        // otherwise the bid fails.
                        if (price < 0.001) {
                            if (ServiceLocator.isFallbackPriceAllowed()) {
                                adRequest.price = 1.0
                            } else {
                                notifyFailure(9)
                                return
                            }
                        }

                        adRequest.adMarkup = getAdMarkup(bidResponse)

                        val bidData = getBidResponse()
                        if (bidData.isNullOrEmpty()) {
                            notifyFailure(7)
                            return
                        }
                        // Only USD or an empty currency is accepted.
                        if (bidResponse.currency.isNotEmpty() && bidResponse.currency != "USD") {
                            notifyFailure(10)
                            return
                        }
                        // 30 * 10000 ms is 300000 ms, five minutes from now.
                        expireTime = System.currentTimeMillis() + (30 * 10000)
                        adRequest.requestLoad(null, this)
                    }
                }
                else -> {
                    adRequest.onFailure(
                        AdError(
                            if (responseCode in 400..499) 10 else 0,
                            "Invalid Bid request $responseCode $serverResponse"
                        )
                    )
                }
            }
        } catch (th: Throwable) {
            adRequest.onFailure(
                BidException("Parse bid response failed", th)
            )
        }
    }

    /**
     * Always 1; setRevenuePrecision ignores its value.
     */
    final override fun getRevenuePrecision(): Int = 1

    final override fun setRevenuePrecision(value: Int) {

    }

    companion object {
        @JvmStatic
        fun fetchBidSafely(task: BaseBidRequest) {
            try {
                task.fetchBid(task.endpoint)
            } catch (th: Throwable) {
                task.adRequest.onFailure(BidException("Fetch bid failed", th))
            }
        }
    }
}
