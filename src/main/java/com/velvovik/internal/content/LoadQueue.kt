/*
 * Runs ad content requests one at a time. load starts a request when none is active and otherwise
 * adds it to pending, tracking native loaders in nativeLoaders. When the active request finishes,
 * onRequestCompleted takes the next pending request that still has a load callback and posts
 * loadNext. loadNext calls load again, and because that request is already current, load starts it
 * directly. An error fails every pending request and empties the queue. All queue state is read
 * and changed under lock, while request callbacks run outside it.
 */
package com.velvovik.internal.content

import android.util.Log
import com.velvovik.internal.content.screen.RewardedAd2
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

internal class LoadQueue {

    /**
     * Holds requests waiting behind currentRequest; the same request is never added twice.
     */
    var pending = ArrayDeque<AdContentRequest>()
    val lock = Any()
    var nativeLoaders = ArrayList<AdContentLoader>()
    /**
     * The single request allowed to load; null means the queue is idle.
     */
    var currentRequest: AdContentRequest? = null


    fun load(loader: AdContentLoader, mainAd: MainAdAdapter) {
        val request = loader.request
        val isNative = request.format == AdFormat.NATIVE
        // The callback must be attached before the request is queued, because onRequestCompleted
        // picks the next request by its getLoadCallback.
        request.setLoadCallback(loader) // Set loader callback before queueing

        val topRequest = synchronized(lock) {
            val conflict = currentRequest
            if (conflict == null) {
                currentRequest = request
                if (isNative) {
                    nativeLoaders.add(loader)
                }
                request
            } else if (conflict != request) {
                if (!pending.contains(request)) {
                    pending.add(request)
                    if (isNative) {
                        nativeLoaders.add(loader)
                    }
                }
                null
            } else request
        }
        if (topRequest != null) {
            try {
                topRequest.setLoadCallback(loader)
                topRequest.load()
            } catch (e: Throwable) {
                loader.onAdLoadFailure(
                    topRequest,
                    BidException("Load ad content", e)
                )
                // A request that throws on load reports failure through its loader, and no load
                // event 0 is sent.
                return
            }
            // RewardedAd2 loaders report their load event as REWARDED whatever format the request
            // carries.
            val format = if (loader is RewardedAd2) {
                AdFormat.REWARDED
            } else topRequest.format
            val event = mainAd.manager.events.createEvent(0)
            if (event != null) {
                event.setFormat(format)
                event.setDepth(loader.depth)
                event.run()
            }
        } else if (CAS.settings.debugMode) {
            Log.d(
                "CAS.AI",
                "${request.logTag}: Another ad is already in the process of loading. " +
                        "The next loading will continue after the current one is completed."
            )
        }
    }

    fun failAll(e: AdError) {
        // The collections are swapped under the lock and failures are delivered outside it, so
        // callbacks can call back into the queue. Only pending requests receive onFailure here;
        // the current request is simply cleared.
        val pending = synchronized(lock) {
            val pending = this.pending
            this.pending = ArrayDeque()
            this.nativeLoaders = ArrayList()
            this.currentRequest = null
            pending
        }

        for (request in pending) {
            request.onFailure(e)
        }
    }

    fun onRequestCompleted(completedRequest: AdContentRequest, e: AdError?) {
        if (e != null) {
            failAll(e)
        } else synchronized(lock) {
            val currentRequest = this.currentRequest
            // A success from a request that is no longer current, while the current one still has
            // a callback, only removes that request's loader from nativeLoaders and leaves the
            // queue unchanged.
            if (currentRequest != null && completedRequest != currentRequest
                && currentRequest.getLoadCallback() != null)
            {
                if (CAS.settings.debugMode) {
                    Log.v("CAS.AI", "${completedRequest.logTag}: Load queue completed not active request")
                }
                completedRequest.getLoadCallback()?.let {
                    @Suppress("UNCHECKED_CAST")
                    (nativeLoaders as MutableCollection<MediationAdLoadCallback>).remove(it)
                }
                return
            }
            if (pending.isEmpty()) {
                if (CAS.settings.debugMode) {
                    Log.v("CAS.AI", "${completedRequest.logTag}: Load queue done with empty")
                }
                this.currentRequest = null
                nativeLoaders.clear()
                return
            }
            this.currentRequest = null
            // Pending requests without a load callback are dropped while searching; if all of them
            // lack one, the loop ends with the last one taken, which still has no callback.
            while (pending.isNotEmpty() &&
                this.currentRequest?.getLoadCallback() == null) {
                this.currentRequest = pending.removeFirst()
            }
            val nextRequest = this.currentRequest
            if (nextRequest != null) {
                // When the next callback is not an AdContentLoader, nothing is started and the
                // queue resets to idle.
                val nextLoader = nextRequest.getLoadCallback() as? AdContentLoader
                if (nextLoader != null) {
                    if (CAS.settings.debugMode) {
                        Log.v("CAS.AI", "${nextLoader.logTag}: Load queue continue, left ${pending.size}")
                    }
                    // Posting defers the next load until after the lock is released and the
                    // current callback has returned.
                    CASHandler.post {
                        loadNext(nextRequest, this, nextLoader)
                    }
                    return
                }
            }
            if (CAS.settings.debugMode) {
                Log.v("CAS.AI", "${completedRequest.logTag}: Load queue done")
            }
            this.currentRequest = null
        }
    }

    private companion object {
        /**
         * Resolves the main adapter for the request's casId when the load actually runs, then
         * re-enters load.
         */
        fun loadNext(request: AdContentRequest, queue: LoadQueue, loader: AdContentLoader) {
            val mainAd = ServiceLocator.getMainAdapter(request.casId)
            queue.load(loader, mainAd)
        }
    }
}
