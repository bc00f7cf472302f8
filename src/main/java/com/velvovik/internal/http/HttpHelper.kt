/*
 * Extends OkHttp's Request.Builder to add headers, a JSON body, logging and dispatch through the
 * shared client, and reads Response bodies back. Callers set the body and headers first, because
 * enqueueRequest and executeSync build the request. Both add fixed language and charset headers
 * and bypass the cache. They log the URL only when dev logs and debug mode are both on. readBody
 * logs the status and timing, then decodes gzip when the header says so.
 */
package com.velvovik.internal.http

import android.util.Log
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.api.MediationAdFactory
import com.cleversolutions.ads.android.CAS
import okhttp3.CacheControl
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.Util
import java.util.zip.GZIPInputStream

internal fun Request.Builder.applyUserAgent(): Request.Builder {
    // The User-Agent header is added only when the device info has one.
    ServiceLocator.deviceInfo.userAgent?.let { header("User-Agent", it) }
    return this
}

internal fun Request.Builder.prepareBuilder() {

}

/**
 * Runs asynchronously and returns at once. The callback receives the response or the failure.
 */
internal fun Request.Builder.enqueueRequest(callback: Callback, logger: DebugUnit) {
    header("Accept-Language", "en-US")
    header("Accept-Charset", "UTF-8")
    cacheControl(CacheControl.FORCE_NETWORK)
    val request = build()
    if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode) {
        Log.println(Log.VERBOSE, "CAS.AI", logger.logTag + ": (D) Request: " + request.url())
    }
    ServiceLocator.httpClient.newCall(request).enqueue(callback)
}

internal fun Request.Builder.executeSync(logger: DebugUnit): Response {
    header("Accept-Language", "en-US")
    header("Accept-Charset", "UTF-8")
    cacheControl(CacheControl.FORCE_NETWORK)
    val request = build()
    if (MediationAdFactory.isDevLogsEnabled && CAS.settings.debugMode) {
        Log.println(Log.VERBOSE, "CAS.AI", logger.logTag + ": (D) Request: " + request.url())
    }
    // Blocks the calling thread until the response arrives. The caller must close the returned
    // Response.
    return ServiceLocator.httpClient.newCall(request).execute()
}

/**
 * If gzip throws, the bytes stay uncompressed and the Content-Encoding header is never set,
 * because it follows the gzip call inside the try.
 */
internal fun Request.Builder.setJsonBody(body: String, compress: Boolean) {
    var data: ByteArray = body.toByteArray()
    if (compress) {
        try {
            val lenght = data.size
            data = data.gzip()
            header("Content-Encoding", "gzip")
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "Service: GZip body" + ThrowableFormatter.format(e, StringBuilder(": ")))
        }
    }
    header("Content-Type", "application/json; charset=utf-8")
    header("Accept", "application/json")
    // The body has no media type of its own, so the Content-Type header above is the only one
    // sent.
    post(RequestBody.create(null, data))
}

/**
 * Returns null when the response has no body.
 */
internal fun Response.readBody(): String? {
    if (CAS.settings.debugMode) {
        Log.println(Log.VERBOSE, "CAS.AI", "Service: Http response ${code()} from ${request().url().host()} " +
                "[${System.currentTimeMillis() - sentRequestAtMillis()} ms]")
    }

    return body()?.let { body ->

        if (header("content-encoding") == "gzip") {
            var bytes = body.bytes()
            // Inflates only when the bytes start with the gzip signature (0x1f 0x8b). Anything
            // else is decoded as it is.
            if (bytes.size >= 2 && bytes[0].toInt() == 31 && bytes[1].toInt() == -117) {
                bytes = GZIPInputStream(bytes.inputStream()).use { it.readBytes() }
            }

            // Uses the charset from the response's Content-Type, or UTF-8 when it has none.
            String(bytes, body.contentType()?.charset(Util.UTF_8) ?: Util.UTF_8)
        } else {
            // Reads the whole body into a string and closes it.
            body.string()
        }
    }
}
