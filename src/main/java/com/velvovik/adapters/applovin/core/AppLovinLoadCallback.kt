/*
 * Runs one mediation-core load for a MAX bridge adapter and reports the outcome back to that
 * bridge. startLoad checks the request, stores the bridge, and then either re-delivers a result it
 * already has or builds a new request with this object as the callback. onAdLoadSuccess and
 * onAdLoadFailure are the core's replies: a bid result starts a second content load, while a
 * finished ad is set on the bridge and passed to the wrapper. applyLoadedAd resolves MAX's
 * auction, either returning the applied ad or recording a loss. All fields are shared under
 * stateLock, which each path releases before calling the bridge, wrapper or SDK.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.velvovik.adapters.applovin.AppLovinMappers
import com.velvovik.adapters.applovin.configureExponentialRetry
import com.velvovik.adapters.applovin.disablePrefetchAds
import com.velvovik.adapters.applovin.wrapper.AdapterWrapper
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS
import java.util.concurrent.locks.ReentrantLock

class AppLovinLoadCallback(
    private val netName: String
) : MediationAdLoadCallback {

    /**
     * Guards every mutable field below, because callbacks from the core and calls from MAX can
     * interleave.
     */
    private val stateLock = ReentrantLock()

    /**
     * The bridge waiting for the current load; it is cleared whenever a result has been reported
     * to it, so each bridge gets one outcome.
     */
    private var bridge: CASBridgeMediationAdapter? = null
    private var loader: MediationAdLoader? = null
    /**
     * Non-null while a core load is running; startLoad uses it to avoid starting a second request.
     */
    private var pendingRequest: MediationAdUnitRequest? = null
    private var loadedAd: MediationAd? = null
    /**
     * Once set it is never cleared, so every later startLoad fails at once with this error.
     */
    private var lastError: MaxAdapterError? = null
    /**
     * Alternates across applyLoadedAd calls for a non-bid ad: the first loss notifies the bridge,
     * the next one destroys the ad.
     */
    private var lossNoticed = false

    override val logTag: String
        get() = bridge?.wrapper?.logTag ?: "Unbind"

    override fun onAdLoadBegin(request: MediationAdUnitRequest, loader: MediationAdLoader?) {
        this.loader = loader
    }

    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        val maxError = AppLovinMappers.toMaxAdapterError(error)
        // tryLock does not wait; the fields are updated either way, and the lock is released only
        // when it was acquired.
        val lock = stateLock.tryLock()
        lastError = maxError
        pendingRequest = null
        loader = null
        val bridge = this.bridge
        this.bridge = null
        if (lock) stateLock.unlock()
        // The error is reported after the bridge is detached and the lock is released.
        bridge?.onLoadError(maxError!!)
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        stateLock.lock()
        loader = null
        loadedAd = ad
        val bridge = this.bridge
        // No bridge is waiting; the ad stays in loadedAd so a later startLoad or applyLoadedAd can
        // use it.
        if (bridge == null) {
            stateLock.unlock()
            if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode) {
                Log.d("CAS.AI", "$logTag: (D) Ad loaded but bridge is null")
            }
            return
        }
        val floor = bridge.floor
        val wrapper = bridge.wrapper
        if (floor == null || wrapper == null) {
            stateLock.unlock()
            bridge.onLoadError(MaxAdapterError.INVALID_CONFIGURATION)
            this.bridge = null
            return
        }
        // Results priced under the floor are refused, e.g. costPerMille 0.8 against floor 1.0
        // gives NO_FILL.
        if (ad.costPerMille < floor) {
            stateLock.unlock()
            if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode)
                Log.d("CAS.AI", "${wrapper.logTag}: (D) Skip load ad bellow floor: $floor")
            bridge.onLoadError(MaxAdapterError.NO_FILL)
            this.bridge = null
            return
        }
        // A bid only carries a price, so its content is loaded through a new request whose
        // callback is this object; that load's result comes back here as a non-bid ad.
        if (ad is MediationAdBid) {
            this.loadedAd = null
            if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode)
                Log.d("CAS.AI", "${wrapper.logTag}: (D) Select loaded bid and try load ad content")
            val pendingRequest = MediationAdFactory.buildRequest(ad, this, request)
            this.pendingRequest = pendingRequest
            stateLock.unlock()
            try {
                ad.loadAdContent(pendingRequest, 0.001, 5)
            } catch (e: Throwable) {
                // Reads this.bridge again, outside the lock, and reports INTERNAL_ERROR only if a
                // bridge is still attached.
                this.bridge?.let {
                    it.wrapper?.let { unit ->
                        Log.println(
                            Log.ERROR,
                            "CAS.AI",
                            "${unit.logTag}: Load ad content failed: ${Log.getStackTraceString(e)}"
                        )
                    }
                    it.onLoadError(MaxAdapterError.INTERNAL_ERROR)
                    this.pendingRequest = null
                    this.bridge = null
                }
            }
        } else {
            // Setting activeAd is what makes applyLoadedAd return this ad and makes startLoad
            // refuse further loads for this bridge.
            bridge.activeAd = ad
            loadedAd = null
            pendingRequest = null
            stateLock.unlock()
            AppLovinBridge.getSdk()?.disablePrefetchAds()
            if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode)
                Log.d("CAS.AI", "${wrapper.logTag}: (D) Loaded ad content ${AdNetwork.getDisplayName(ad.sourceId)}")
            wrapper.onAdLoadSuccess(request, ad)
        }
    }

    /**
     * Called when MAX settles the auction. It returns the bridge's applied ad if there is one.
     * Otherwise a held result lost: a bid is given a loss notice, and a plain ad is first reported
     * through notifyLoss and then destroyed on the next call. Only the first case returns
     * non-null.
     */
    fun applyLoadedAd(unitId: String, ad: MaxAd?): MediationAd? {
        stateLock.lock()
        val bridgeAd = bridge?.activeAd
        if (bridgeAd != null) {
            stateLock.unlock()
            if (MediationAdFactory.isDevLogsEnabled)
                Log.i("CAS.AI_C", "(DEBUG) Core adapter applied loaded ad to MAX for $unitId")
            return bridgeAd
        }
        val loadedAd = loadedAd
        if (loadedAd == null) {
            stateLock.unlock()
            if (MediationAdFactory.isDevLogsEnabled)
                Log.d("CAS.AI_C", "(D) Core adapter have no loaded ad for $unitId")
            return null
        }
        // Detaches the bridge so that no later load result is delivered to it.
        bridge = null
        if (loadedAd is MediationAdBid) {
            this.loadedAd = null
            stateLock.unlock()
            try {
                if (ad != null) {
                    // MAX revenue is per impression, so ×1000 gives a per-mille value, e.g. 0.002
                    // → 2.0; any negative value is clamped to 0.
                    loadedAd.noticeLoss(102, maxOf(ad.revenue * 1000.0, 0.0), AppLovinMappers.getNetworkId(ad))
                } else {
                    loadedAd.noticeLoss(102, 0.0, 33)
                }
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: Notice loss: ${Log.getStackTraceString(e)}")
            }
        } else if (lossNoticed) {
            this.loadedAd = null
            lossNoticed = false
            stateLock.unlock()
            try {
                loadedAd.destroy()
            } catch (e: Throwable) {
                Log.w("CAS.AI_C", "Destroy ad failed", e)
            }
        } else {
            lossNoticed = true
            stateLock.unlock()
            AppLovinBridge.notifyLoss(unitId, this, loadedAd)
        }
        if (MediationAdFactory.isDevLogsEnabled)
            Log.d("CAS.AI_C", "(D) Core adapter loss in MAX for $unitId")
        return null
    }

    /**
     * Accepts both decimal separators: "1.5" and "1,5" both give 1.5, and unparseable text such as
     * "abc" gives null.
     */
    private fun parseFloor(value: String): Double? {
        return try {
            value.toDouble()
        } catch (_: Throwable) {
            try {
                value.replace(',', '.').toDouble()
            } catch (_: Throwable) {
                null
            }
        }
    }

    fun startLoad(
        bridge: CASBridgeMediationAdapter,
        params: MaxAdapterResponseParameters,
        wrapper: AdapterWrapper,
        format: MaxAdFormat,
        netName: String
    ) {
        stateLock.lock()
        // The bridge already holds an applied ad, so a new load is refused.
        if (this.bridge?.activeAd != null) {
            stateLock.unlock()
            if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode)
                Log.d("CAS.AI", "${wrapper.logTag}: (D) Skip load with ad already applied in bridge")
            bridge.onLoadError(MaxAdapterError.INTERNAL_ERROR)
            return
        }
        this.bridge = null

        val error = this.lastError
        if (error != null) {
            stateLock.unlock()
            bridge.onLoadError(error)
            return
        }
        // This callback serves one network name only; a request for another name is answered with
        // NO_FILL.
        if (this.netName != netName) {
            stateLock.unlock()
            if (MediationAdFactory.isDevLogsEnabled)
                Log.w("CAS.AI", "${wrapper.logTag}: (D) Load skipped for different network: $netName current ${this.netName}")
            bridge.onLoadError(MaxAdapterError.NO_FILL)
            return
        }

        // The floor comes from the placement id string; an invalid value fails the load as a
        // configuration error.
        bridge.floor = parseFloor(params.thirdPartyAdPlacementId)
        if (bridge.floor == null) {
            stateLock.unlock()
            if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode)
                Log.d("CAS.AI", "${wrapper.logTag}: (D) Skip load with invalid floor")
            bridge.onLoadError(MaxAdapterError.INVALID_CONFIGURATION)
            return
        }

        this.bridge = bridge

        // A request is already running or its result is held. A held ad is replayed at once to the
        // newly stored bridge; otherwise the running load's callback will reach this bridge.
        pendingRequest?.let {
            val loadedAd = loadedAd
            stateLock.unlock()
            if (loadedAd != null) {
                onAdLoadSuccess(it, loadedAd)
            }
            return
        }

        val adFormat = wrapper.format
        val pendingRequest = MediationAdFactory.buildRequest(adFormat)
        this.pendingRequest = pendingRequest
        stateLock.unlock()

        // Params are prepared before the request is sent, after the lock is released so that the
        // wrapper and SDK calls run outside it.
        wrapper.prepareParams(params)

        AppLovinBridge.getSdk()?.configureExponentialRetry()

        pendingRequest.sourceId = 33
        // with_waterfall defaults to 1; any other value marks the request as bid-only.
        if (params.customParameters.getInt("with_waterfall", 1) != 1) {
            pendingRequest.setParameter("cas_mediation_bid_only", true)
        }

        // Ad-view and native formats need AppLovin-specific setup on the request before the load;
        // other formats skip it.
        if (adFormat.isAdView) {
            AppLovinBridge.loadAdView(pendingRequest, params, format, bridge.context)
        } else if (adFormat === AdFormat.NATIVE) {
            AppLovinBridge.loadNative(pendingRequest, params)
        }
        // The core then answers through onAdLoadSuccess or onAdLoadFailure on this object.
        pendingRequest.initAndLoadAd(this)
    }
}
