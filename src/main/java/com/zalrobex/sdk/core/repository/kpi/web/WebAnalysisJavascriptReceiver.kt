/*
 * Object exposed to a WebView's JavaScript. A page calls getRawTiming with its timing and
 * resources strings, and both are passed unchanged to the callback.
 */
package com.zalrobex.sdk.core.repository.kpi.web

import android.webkit.JavascriptInterface
import androidx.annotation.Keep

@Keep
internal class WebAnalysisJavascriptReceiver(private val callback: (String, String) -> Unit) {

    @JavascriptInterface
    fun getRawTiming(timing: String, resources: String) {
        callback(timing, resources)
    }
}
