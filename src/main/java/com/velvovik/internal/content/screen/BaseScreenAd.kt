/*
 * Runs the full-screen ad lifecycle: choosing the ad to show, displaying it, and routing load,
 * show, click, dismiss and failure results to the app's callbacks. The companion's currentScreenAd
 * marks the one instance whose ad is on screen, and most callbacks return early unless this
 * instance is that one. show() runs a fixed chain of gate checks, may pull an ad from the global
 * cache, then sets currentScreenAd and calls showScreen. The outcome comes back through
 * onAdShowed, onAdDismissed (which leads to handleClosed) or handleFailedToShow, and each of these
 * clears the shared state. A load that finishes during a display is parked in pendingContent and
 * replayed by the next loadAd.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.ErrorFormatter
import com.velvovik.internal.EventDispatcher
import com.velvovik.internal.content.AdContentHandler
import com.velvovik.internal.content.BidException
import com.velvovik.internal.content.Impression
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationAdCache
import com.velvovik.internal.mediation.MediationAdSlot
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASEvent
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

abstract class BaseScreenAd(
    context: Context?,
    casId: String,
    format: AdFormat
) : AdContentHandler(context, ScreenAdRequest(format, casId)) {

    companion object {
        /**
         * Shared across all instances and compared by identity. It is set in show() and cleared
         * only in handleClosed and handleFailedToShow.
         */
        @JvmField
        var currentScreenAd: BaseScreenAd? = null

        /**
         * Shared pending job. onAdShowed and setPaused cancel it and null it, so at most one
         * instance's job is live.
         */
        @JvmField
        var showJob: CASJob? = null

        @JvmField
        val counter = AtomicLong(0L)

        @JvmStatic
        private fun runShow(screen: BaseScreenAd) {
            screen.show()
        }

        /**
         * Picks the highest-priced idle bidding slot whose loaded ad is not a MediationAdBid.
         * Because the test replaces unless the kept price is strictly greater, ties go to the
         * later slot: prices 1.0 then 1.0 select the second.
         */
        @JvmStatic
        private fun findCachedAd(cache: MediationAdCache): MediationScreenAd? {
            var bestSlot: MediationAdSlot? = null
            for (slot in cache.bidding.units) {
                if (slot.isBusy()) continue
                val resultAd = slot.loadedAd
                if (resultAd == null || resultAd is MediationAdBid) continue
                if (bestSlot == null || !(bestSlot.info.price > slot.info.price)) {
                    bestSlot = slot
                }
            }
            // -10.0 is used as the price when no bidding slot qualified, so a ready waterfall slot
            // priced above it wins.
            val bestPrice = if (bestSlot == null) -10.0 else bestSlot.info.price
            val overviewCallback = cache.waterfall.findReady()
            // The waterfall slot replaces the bidding pick only when its price is strictly higher.
            // With bidding at 2.0 and waterfall at 2.0, the bidding slot is kept.
            if (overviewCallback != null && bestPrice < overviewCallback.info.price) {
                bestSlot = overviewCallback
            }
            // The safe cast gives null when the obtained ad is not a MediationScreenAd, and the
            // caller then shows nothing from the cache.
            return bestSlot?.obtainAd() as? MediationScreenAd
        }

        @JvmStatic
        private fun dispatchShown(screen: BaseScreenAd, imp: Impression) {
            // Both app callbacks share one try block, so an exception in onAdShowed is logged and
            // onShown is then not called.
            try {
                screen.screenCallback?.onAdShowed(imp)
                screen.adCallback?.onShown(imp)
            } catch (e: Throwable) {
                ErrorFormatter.format(e, StringBuilder(": ")).let {
                    Log.println(Log.ERROR, "CAS.AI", screen.logTag + ": On Ad Shown" + it)
                }
            }
        }

        @JvmStatic
        private fun closeAd(screen: BaseScreenAd, ad: MediationAd) {
            screen.handleClosed(ad)
        }

        @JvmStatic
        private fun drainWaitEvent(screen: BaseScreenAd) {
            // Posted from setPaused once nothing is displayed and waitEvent has listeners.
            EventDispatcher.dispatch(screen.waitEvent)
        }
    }

    /**
     * Holds an ad that loaded while this instance was on screen. loadAd later restores it, or
     * destroyPendingAd destroys it.
     */
    var pendingContent: MediationAd? = null
    /**
     * Other instances read this in show() to decide whether a displayed ad has outlived
     * screen_fail_after_sec.
     */
    var showStartTime = 0L

    val screenRequest: ScreenAdRequest
        get() = request as ScreenAdRequest

    var activityClass: Class<*>? = null
    var lastActivityClass: Class<*>? = null
    /**
     * Recorded by showForActivity and reported as show_mode "A" or "M" in the analytics events.
     */
    var autoShow = false

    /** Event whose listeners are notified about load results when no content callback is set. */
    var loadEvent: CASEvent<*>? = null

    /**
     * Kept on the request rather than in a field. It is set to null after a close or a show
     * failure, so each callback serves a single show attempt.
     */
    var adCallback: AdCallback?
        get() = screenRequest.adCallback
        set(value) {
            screenRequest.adCallback = value
        }

    val screenCallback get() = screenRequest.contentCallback

    val isReadyToShow: Boolean
        get() {
            // Returns false while this instance is displayed, while the cooldown is positive, or
            // when readyAd is null, because null == false is false.
            return currentScreenAd !== this && readyAd?.isExpired == false && cooldownMillis < 1
        }

    var autoShowEnabled = false

    val waitEvent = CASEvent<Any>()

    /**
     * Stores the activity as a weak reference and posts show() to the main thread, since show()
     * fails its check on any other thread.
     */
    fun showForActivity(activity: Activity?, autoShow: Boolean) {
        if (activity != null) {
            ServiceLocator.activityTracker.holder.ref = WeakReference(activity)
        }
        this.autoShow = autoShow
        CASHandler.main { runShow(this) }
    }

    fun setAutoShowEnabled(value: Boolean) {
        // Setting the same value again does nothing, so the queue is not rebuilt and nothing is
        // logged.
        if (value == autoShowEnabled) return
        autoShowEnabled = value
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", logTag + ": Set auto show enabled " + value)
        }
        ServiceLocator.renderQueue.apply {
            synchronized(sync) {
                // Removing queue placement if it has been there before
                repeat(autoShowList.size) {
                    // Rotates the list once through its original size. Each reference is re-added
                    // unless it is cleared or points to this instance, so order is kept. For
                    // example, [A, this, cleared] becomes [A].
                    val index = autoShowList.removeFirst()
                    val holder = index.get() as BaseScreenAd?
                    if (holder != null && holder !== this@BaseScreenAd) {
                        autoShowList.add(index)
                    }
                }
                // When enabling, this instance is appended at the end of the queue, after every
                // instance already present.
                if (value) {
                    autoShowList.add(WeakReference(this@BaseScreenAd))
                }
            }
        }
    }

    final override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // While this instance is displayed, the new ad is parked instead of going to the base
        // handler. The base handler runs on it only when loadAd replays it.
        if (currentScreenAd === this) {
            pendingContent = ad
            if (CAS.settings.debugMode) {
                // For source id 32 the name comes from the ad's own sourceName; other ids go
                // through AdNetwork.getDisplayName.
                val networkName: String = if (ad.sourceId == 32) {
                    ad.sourceName
                } else {
                    AdNetwork.getDisplayName(ad.sourceId)
                }
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $networkName: Saved as pending content during impression")
            }
            return
        }
        super.onAdLoadSuccess(request, ad)
    }

    final override fun onAdDismissed(ad: MediationAd) {
        // Dismissals are ignored for instances not on screen and for impressions carrying flag 16.
        // Closing is posted to the main thread after 100 ms.
        if (this !== currentScreenAd) return
        val imp = impression
        if (imp != null && imp.hasFlag(16)) {
            return
        }
        CASHandler.main(100) { closeAd(this, ad) }
    }

    final override fun onAdShowed(ad: MediationAd) {
        if (this !== currentScreenAd) return
        val imp = impression

        if (imp == null) {
            return
        }
        // Any pending showJob is dropped once the network confirms the display.
        showJob?.cancelJob()
        showJob = null
        // If was rejected ignore notify
        if (!imp.onShown(ad, this)) {
            return
        }
        // Only when someone listens for the ad callbacks
        if (screenCallback != null || adCallback != null) {
            CASHandler.main { dispatchShown(this, imp) }
            // Send ad show action
            imp.adRequest.eventSender.createEvent(9)?.let { creative ->
                creative.setFormat(imp.format)
                creative.writer.name("show_mode")
                creative.writer.value(if (autoShow) "A" else "M")
                creative.setAd(ad, null)
                CASHandler.post(creative)
            }
        }
    }

    override fun onAdLoaded(ad: MediationAd) {
        // The content callback takes priority and is told only when an impression exists. Without
        // it, the loadEvent listeners are notified instead.
        val callback = screenCallback

        if (callback != null) {
            impression?.let { imp -> callback.onAdLoaded(imp) }
        } else {
            onAdLoaded2(ad)
        }
    }

    private fun onAdLoaded2(ad: MediationAd) {
        val event = loadEvent

        if (event != null) {

            // Only interstitial and rewarded subclasses map to an AdType. Any other subclass
            // returns without notifying the listeners.
            val format = when (this) {
                is InterstitialAd2 -> AdType.Interstitial
                is RewardedAd2 -> AdType.Rewarded
                else -> return
            }

            var node = event.root
            while (node != null) {
                val current = node
                // The next node is read before the listener runs, so the walk never reads from the
                // current node after its callback.
                node = node.next

                try {
                    (current.value as AdLoadCallback).onAdLoaded(format)
                } catch (e: Throwable) {
                    // Each listener is isolated: an exception is logged and the remaining
                    // listeners are still called.
                    Log.e("CAS", "From event", e)
                }
            }
        }
    }

    override fun onAdFailedToLoad(error: AdError) {
        val callback = screenCallback

        if (callback != null) {
            // Mirrors onAdLoaded. The content callback receives the request's format, and
            // otherwise the loadEvent listeners receive the error message.
            callback.onAdFailedToLoad(screenRequest.format, error)
        } else {
            onAdFailedToLoad2(error)
        }
    }

    private fun onAdFailedToLoad2(error: AdError) {
        loadEvent?.let { event ->

            if (event.root == null) return

            val format = when (this) {
                is InterstitialAd2 -> AdType.Interstitial
                is RewardedAd2 -> AdType.Rewarded
                else -> return
            }
            val message = error.message
            var node = event.root
            while (node != null) {
                val current = node
                node = node.next

                try {
                    (current.value as AdLoadCallback).onAdFailedToLoad(format, message)
                } catch (e: Throwable) {
                    Log.e("CAS", "From event", e)
                }
            }
        }
    }

    final override fun notifyImpression(impression: Impression) {
        // Revenue is reported only when the app's AdCallback also implements AdPaidCallback.
        impressionListener?.onAdImpression(impression)

        (adCallback as? AdPaidCallback)?.onAdRevenuePaid(impression)
    }

    final override fun notifyClicked(ad: MediationAd) {
        impression?.let { imp ->
            screenCallback?.onAdClicked(imp)
        }
        adCallback?.onClicked()
    }

    open fun handleClosed(ad: MediationAd) {
        // Blocks the render queue for 10 seconds from the close. A close at time T leaves
        // blockedUntil at T + 10000 ms.
        ServiceLocator.renderQueue.blockedUntil = System.currentTimeMillis() + 10_000L
        currentScreenAd = null
        if (CAS.settings.debugMode) {
            val networkName: String = if (ad.sourceId == 32) {
                ad.sourceName
            } else {
                AdNetwork.getDisplayName(ad.sourceId)
            }
            Log.println(Log.DEBUG, "CAS.AI", "$logTag > $networkName: Closed")
        }
        // Runs after currentScreenAd is cleared, because setPaused only drains waitEvent when no
        // ad is current.
        setPaused(false)
        try {
            impression?.let { imp ->
                screenCallback?.onAdDismissed(imp)
            }
            adCallback?.onClosed()
        } catch (e: Throwable) {
            ErrorFormatter.format(e, StringBuilder(": ")).let {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: On Ad Dismissed$it")
            }
        }
        // Cleared after notifying, so the app's callback sees the close before it is dropped.
        adCallback = null
        // With autoLoad on, a fresh load starts right after the close, with a null context and
        // editor value 1.
        if (autoLoad) {
            loadAd(null, 1)
        }
    }

    override fun setPaused(paused: Boolean) {
        showJob?.cancelJob()
        showJob = null
        super.setPaused(paused)
        // Only on resume, with nothing displayed and listeners waiting, is the drain posted.
        if (!paused && currentScreenAd == null && waitEvent.root != null) {
            CASHandler.post { drainWaitEvent(this) }
        }
    }

    /**
     * Shows the loaded ad. Must be called on the main thread.
     */
    fun show() {
        // Throws IllegalStateException off the main thread, before any event is sent.
        check(CASHandler.isMainThread()) { "Must be called on the Main application thread" }
        val adapter = ServiceLocator.findAdapter(screenRequest.casId)

        // The attempt event is sent before any gate check, so rejected attempts are recorded too.
        adapter?.main?.eventSender?.createEvent(7)?.let { event ->
            event.setFormat(screenRequest.format)
            event.writer.name("show_mode")
            event.writer.value(if (autoShow) "A" else "M")
            CASHandler.post(event)
        }
        val cooldownMillis = cooldownMillis
        if (cooldownMillis > 0) {
            if (CAS.settings.debugMode) {
                // Integer division truncates, so a cooldown of 4500 ms is logged as 4 seconds.
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": Ad will be available in " + (cooldownMillis / 1000) + " seconds")
            }
            reportShowFailed(null, AdError(11))
            return
        }
        val config = adapter?.config
        // The paused-app check is skipped only when a config exists and screenad_check_app_pause
        // is explicitly false. A null config keeps the check.
        if (ServiceLocator.isAppPaused()
            && (config == null || config.getParam("screenad_check_app_pause") != false)
        ) {
            reportShowFailed(null, AdError(13))
            return
        }
        // Units whose label starts with "Core" never run the connectivity check.
        if (!screenRequest.unitLabel.startsWith("Core") && (config == null || config.getParam("screenad_check_connection") != false)) {
            // Check network connection
            if (!ServiceLocator.connectivity.isOnline) {
                reportShowFailed(null, AdError.NO_CONNECTION)
                return
            }
        }
        // If any ad already showing
        val currentScreen = currentScreenAd
        val currentAd = currentScreen?.readyAd
        if (currentScreen != null && currentAd != null) {
            // If try show different ad format
            if (currentScreen !== this
                && currentScreen.screenRequest.format != screenRequest.format
                && config != null && config.getParam("screenad_break_impr_samef") == true
            ) {
                reportShowFailed(null, AdError(12))
                return
            }
            // The timeout comes from the displayed ad's network settings and defaults to 50
            // seconds. A negative value disables it, so a displayed ad always blocks.
            val failAfterSec = AdapterRegistry.forNetwork(currentAd.sourceId).settings
                .getIntParameter("screen_fail_after_sec", 50)
            val now = System.currentTimeMillis()

            // Within the timeout the call is refused. For example, a display started at T with a
            // limit of 50 blocks until T + 50000 ms. Calling again on the same instance only logs
            // a warning, while another instance gets a show failure.
            if (failAfterSec < 0 || now < currentScreen.showStartTime + failAfterSec * 1000) {
                if (currentScreen === this) {
                    Log.println(Log.WARN, "CAS.AI", logTag + ": Ad show requested, but a screen ad is still being displayed")
                } else {
                    reportShowFailed(null, AdError(12))
                }
                return
            }
            // After the timeout, the stale display is failed on its own instance, and this call
            // continues towards showing.
            val m = "Visible ads skipped after timeout: " + (now - currentScreen.showStartTime)
            if (currentScreen === this) {
                Log.println(Log.WARN, "CAS.AI", "$logTag: $m")
            } else {
                currentScreen.onAdFailedToShow(currentAd, AdError(0, m))
            }
        }
        // Try find cached ad
        if (readyAd == null && autoLoad && config != null) {
            val cache = adapter!!.getSlot(screenRequest.format)
            if (cache != null) {
                // The lookup runs through CASHandler.await with this timeout in milliseconds, 500
                // by default. Errors are logged and do not stop the show path.
                val timeout = config.getIntParameter("screenad_show_mct", 500).toLong()
                // A negative timeout disables the cache lookup
                if (timeout >= 0) {
                    try {
                        val ad = CASHandler.await(timeout) { findCachedAd(cache) }
                        if (ad != null) {
                            useCachedAd(ad)
                        }
                    } catch (e: Throwable) {
                        ErrorFormatter.format(e, StringBuilder(": ")).let {
                            Log.println(Log.ERROR, "CAS.AI", "$logTag: Find ad in global cache$it")
                        }
                    }
                }
            }
        }

        val ad = readyAd
        if (ad == null) {
            // The error distinguishes being offline from simply having no ad loaded.
            reportShowFailed(null, if (ServiceLocator.connectivity.isOnline) AdError.NOT_READY else AdError.NO_CONNECTION)
            return
        }
        // Set before the remaining checks, so the failures reported below occur while this
        // instance is current, which handleFailedToShow requires before it acts.
        currentScreenAd = this

        if (ad !is MediationScreenAd) {
            onAdFailedToShow(ad, AdError(0, ad.javaClass.kotlin.toString()
                    + " must implement " + MediationScreenAd::class.simpleName))
            return
        }

        val imp = impression
        if (imp == null) {
            onAdFailedToShow(ad, AdError(0, "Invalid state, impression not created"))
            return
        }

        // Remember when the impression started
        showStartTime = System.currentTimeMillis()

        if (CAS.settings.debugMode) {
            val networkName: String = if (ad.sourceId == 32) {
                ad.sourceName
            } else {
                AdNetwork.getDisplayName(ad.sourceId)
            }
            Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $networkName: Try show")
        }

        // Records the foreground activity class at show time and resets lastActivityClass.
        activityClass = ServiceLocator.activityTracker.activityOrNull?.javaClass
        lastActivityClass = null
        try {
            // The listener is attached before showScreen, so callbacks fired during the call
            // already reach this instance.
            ad.setListener(this)
            ad.showScreen(this)
        } catch (e: Throwable) {
            // A throw from the network's show is reported as a show failure rather than propagated
            // to the caller.
            onAdFailedToShow(ad, BidException("Show exception", e))
            return
        }
        // Flag 1 on the impression skips the delayed check
        if (imp.flags and 1 == 1) {
            return
        }
        // Schedules ScreenAdTimer with screenad_break_dfs (4000 by default) and the value 3 for
        // this instance.
        ScreenAdTimer.schedule(
            imp.adRequest.settings.getIntParameter("screenad_break_dfs", 4000), 3, this
        )
    }

    /**
     * Destroys the ad stored as pending content.
     *
     * The call is ignored while the ad is still displayed.
     */
    fun destroyPendingAd() {
        // Refused while displayed. Otherwise it resets mute, pause, the app callback and auto-show
        // before destroying pending content.
        if (currentScreenAd === this) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": The Destroy() call is ignored, the ad is still displayed")
            }
            return
        }
        isVideoMuted = false
        setPaused(false)
        adCallback = null
        setAutoShowEnabled(false)
        // Destroy ad if stored as pending content
        try {
            pendingContent?.destroy()
            pendingContent = null
        } catch (e: Throwable) {
            ErrorFormatter.format(e, StringBuilder(": ")).let {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: Destroy pending content$it")
            }
        }
    }

    final override fun loadAd(context: Context?, editor: Int) {
        // Loading during a display is refused and reported as a load failure with code 12.
        if (currentScreenAd === this) {
            Log.println(Log.WARN, "CAS.AI", logTag + ": Ad load requested, but a screen ad is still being displayed. Please wait for the screen ad to be dismissed before loading a new one.")
            notifyLoadFailed(AdError(12, "Ad load requested, but a screen ad is still being displayed"))
            return
        }

        // A non-expired ready ad is reported as loaded again without a new request. An expired one
        // falls through.
        readyAd?.let { ad ->
            if (!ad.isExpired) {
                if (CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag: Ad load requested, but an ad is already ready to be shown.")
                }
                onAdLoaded(ad)
                return
            }
        }

        // When pending content found to use
        pendingContent?.let { pending ->
            pendingContent = null

            if (CAS.settings.debugMode) {
                val networkName: String = if (pending.sourceId == 32) {
                    pending.sourceName
                } else {
                    AdNetwork.getDisplayName(pending.sourceId)
                }
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $networkName: Restore as pending content")
            }
            onAdLoadSuccess(request, pending)
            return
        }
        // Only without a usable ready or pending ad does a real network load start.
        super.loadAd(context, editor)
    }

    fun reportShowFailed(ad: MediationAd?, error: AdError) {
        // A null ad is logged with the source name "null".
        val info = if (ad == null) "null" else {
            if (ad.sourceId == 32) {
                ad.sourceName
            } else {
                AdNetwork.getDisplayName(ad.sourceId)
            }
        }
        Log.println(Log.ERROR, "CAS.AI", "$logTag > $info: Show Failed: $error")
        try {
            screenCallback?.onAdFailedToShow(screenRequest.format, error)
            adCallback?.onShowFailed(error.message)
        } catch (e: Throwable) {
            ErrorFormatter.format(e, StringBuilder(": ")).let {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: On Ad Failed To Show$it")
            }
        }

        // Dropped after a failed show, as after a close, so a stale callback cannot receive later
        // results.
        adCallback = null

        // The failure event carries the error code and show mode, and also the ad when one is
        // known.
        ServiceLocator.findAdapter(screenRequest.casId)?.main?.eventSender?.createEvent(8)?.let {
            it.setFormat(screenRequest.format)
            it.writer.name("error_code")
            it.writer.number(error.code)
            it.writer.name("show_mode")
            it.writer.value(if (autoShow) "A" else "M")
            if (ad != null) it.setAd(ad, null)
            CASHandler.post(it)
        }
    }

    final override fun handleFailedToShow(ad: MediationAd, error: AdError) {
        // If already reported or not current show
        if (this !== currentScreenAd) return

        // Clearing the current ad first makes repeated failure reports return early. It also lets
        // setPaused drain waitEvent.
        currentScreenAd = null
        setPaused(false)
        reportShowFailed(ad, error)

        // With autoLoad on, a failed show starts a new load, just as a close does.
        if (autoLoad) {
            loadAd(null, 1)
        }
    }
}
