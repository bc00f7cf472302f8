package com.velvovik.internal.http

import android.util.Log
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.api.MediationTrackingURLCallback
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.android.CAS
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

internal class RetryingHttpCall(
    @JvmField var requestBuilder: Request.Builder?,
    @JvmField val logger: DebugUnit,
    @JvmField var retryDelay: Int
) : Runnable, Callback {

    @JvmField
    var trackingCallback: MediationTrackingURLCallback? = null

    constructor(url: String, trackingCallback: MediationTrackingURLCallback?)
            : this(Request.Builder().url(url).applyUserAgent(), ServiceLocator, 2000) {
        this.trackingCallback = trackingCallback
    }

    /**
     * Retries run only while the delay is 1 to 150000 ms. Each retry quadruples it, so
     * from 2000 ms retries wait 2000, 8000, 32000 and 128000 ms, and the next delay of 512000
     * stops them.
     */
    override fun onFailure(call: Call, e: IOException) {
        if (CAS.settings.debugMode) {
            Log.println(Log.VERBOSE, "CAS.AI", logger.logTag + ": Http response error from " +
                    call.request().url().host() + ": " + Log.getStackTraceString(e))
        }

        if (retryDelay in 1..150_000) {
            // The builder is rebuilt from the failed call because run() cleared it before sending.
            requestBuilder = call.request().newBuilder()
            // On the main thread or off it, the retry is delayed and the delay grows.
            CASHandler.post(retryDelay, this)
            retryDelay = retryDelay shl 2
        }
    }

    /**
     * Any HTTP status counts as delivered, so error codes are never retried.
     */
    override fun onResponse(call: Call, response: Response) {
        if (CAS.settings.debugMode) {
            Log.println(Log.VERBOSE, "CAS.AI", logger.logTag + ": Http response " + response.code() +
                    " from " + call.request().url().host())
        }
        response.close()
    }

    override fun run() {
        // Clearing the builder first makes each scheduled run send at most one request.
        val requestBuilder = requestBuilder ?: return
        this.requestBuilder = null
        requestBuilder.enqueueRequest(this, logger)
    }
}
