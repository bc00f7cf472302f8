/*
 * Turns calls made from JavaScript in a WebView into typed Kotlin player callbacks. Each bridge
 * method takes the raw int, float or string the page passes, converts it through
 * PlaybackState.get, PlayerError.fromCode or VideoQuality.get where needed, and forwards it.
 * Progress updates go to videoPlayCallback and every other event goes to callback.
 */
package com.zalrobex.sdk.core.repository.kpi.youtube.datasource.iframe

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.zalrobex.weplansdk.PlaybackState
import com.zalrobex.weplansdk.PlayerCallback
import com.zalrobex.weplansdk.PlayerError
import com.zalrobex.weplansdk.VideoPlayCallback
import com.zalrobex.weplansdk.VideoQuality

@Keep
internal class YoutubeJavascriptReceiver(private val callback: PlayerCallback,
                                         private val videoPlayCallback: VideoPlayCallback) {

    @JavascriptInterface
    fun onReady() {
        callback.onReady()
    }

    @JavascriptInterface
    fun onStateChange(state: Int) {
        // The raw state number is mapped before forwarding, so listeners only ever see
        // PlaybackState values.
        callback.onStateChange(PlaybackState.get(state))
    }

    @JavascriptInterface
    fun onProgressChanged(seconds: Int, progress: Float) {
        // Passed through unchanged, with no conversion, unlike the other events.
        videoPlayCallback.onProgressChanged(seconds, progress)
    }

    @JavascriptInterface
    fun onError(error: Int) = callback.onError(PlayerError.fromCode(error))

    @JavascriptInterface
    fun onApiChange() {
        callback.onApiChange()
    }

    @JavascriptInterface
    fun onPlaybackQualityChange(quality: String) {
        callback.onPlaybackQualityChange(VideoQuality.get(quality))
    }
}
