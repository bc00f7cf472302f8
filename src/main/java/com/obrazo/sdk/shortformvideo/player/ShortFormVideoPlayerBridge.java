/*
 * Receives callbacks from page JavaScript through the object that WebViewShortFormVideoPlayer
 * registers as "AndroidBridge". WebView calls each JavascriptInterface method on its own
 * background thread. Each method therefore posts a notify method to the player's main-thread
 * handler. That notify method fans the event out to every listener currently in the player's set.
 * Listener callbacks always run on the main thread, in the order they were posted.
 */
package com.obrazo.sdk.shortformvideo.player;

import android.webkit.JavascriptInterface;

import java.util.Locale;

import com.obrazo.sdk.shortformvideo.PlayerConstants;
import com.obrazo.sdk.shortformvideo.listeners.ShortFormVideoPlayerListener;

@SuppressWarnings("unused")
public class ShortFormVideoPlayerBridge {
    /**
     * Supplies both the main-thread handler and the live listener set, so listeners added or
     * removed later still see events.
     */
    private final WebViewShortFormVideoPlayer player;

    public ShortFormVideoPlayerBridge(WebViewShortFormVideoPlayer player) {
        this.player = player;
    }

    /**
     * The page can call this, but the message is dropped.
     */
    @JavascriptInterface
    public void log(String message) {
    }

    @JavascriptInterface
    public void onStateChange(final String stateString) {
        // stateString is captured unchanged; it is parsed only once the task runs on the main
        // thread.
        player.runOnMainThread(() -> notifyStateChange(stateString));
    }

    @JavascriptInterface
    public void onCurrentSecond(final double second) {
        player.runOnMainThread(() -> notifyCurrentSecond(second));
    }


    @JavascriptInterface
    public void onVideoDuration(final double duration) {
        player.runOnMainThread(() -> notifyDuration(duration));
    }

    @JavascriptInterface
    public void onReady() {
        player.runOnMainThread(this::notifyReady);
    }


    @JavascriptInterface
    public void onError(final String message) {
        player.runOnMainThread(() -> notifyError(message));
    }

    private void notifyStateChange(String stateString) {
        PlayerConstants.PlayerState state;
        try {
            // The string is upper-cased with Locale.ROOT, so "playing" would match PLAYING
            // whatever the device locale. A null string (NullPointerException) or an unmatched one
            // (IllegalArgumentException) becomes UNKNOWN instead of crashing the main thread.
            state = PlayerConstants.PlayerState.valueOf(stateString.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException | NullPointerException e) {
            state = PlayerConstants.PlayerState.UNKNOWN;
        }
        // The set is backed by a ConcurrentHashMap, so a listener that removes itself during this
        // loop causes no ConcurrentModificationException.
        for (ShortFormVideoPlayerListener listener : player.getListeners()) {
            listener.onStateChange(state);
        }
    }

    private void notifyCurrentSecond(double second) {
        for (ShortFormVideoPlayerListener listener : player.getListeners()) {
            listener.onCurrentSecond(second);
        }
    }

    private void notifyDuration(double duration) {
        for (ShortFormVideoPlayerListener listener : player.getListeners()) {
            listener.onVideoDuration(duration);
        }
    }

    private void notifyReady() {
        for (ShortFormVideoPlayerListener listener : player.getListeners()) {
            listener.onReady();
        }
    }

    private void notifyError(String message) {
        for (ShortFormVideoPlayerListener listener : player.getListeners()) {
            listener.onError(message);
        }
    }
}
