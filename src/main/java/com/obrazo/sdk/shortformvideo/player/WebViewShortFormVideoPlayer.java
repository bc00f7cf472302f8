/*
 * A WebView that runs a short-form video page and passes its events on to registered listeners.
 * Setup turns on JavaScript, disables caching, allows autoplay and exposes the bridge as
 * "AndroidBridge". loadPageAsync loads a URL and installs an error-reporting client. That client
 * runs a metrics script once the page finishes and reports load errors and video-looking requests.
 * Commands such as play, pause and volume become script calls posted to the main-thread handler.
 * Listener notifications from both the bridge and the client are posted there too, so listeners
 * always run on the main thread.
 */
package com.obrazo.sdk.shortformvideo.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrazo.sdk.shortformvideo.listeners.ShortFormVideoPlayerListener;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unused")
public class WebViewShortFormVideoPlayer extends WebView {
    /**
     * A concurrent set, so listeners can be added from any thread and the set can change while it
     * is iterated. It is a raw type, so reads need the unchecked casts below.
     */
    private final Set listeners = Collections.newSetFromMap(new ConcurrentHashMap());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Field initializers run before the constructor body, so the bridge exists by the time
     * setUpWebView registers it.
     */
    private final ShortFormVideoPlayerBridge bridge = new ShortFormVideoPlayerBridge(this);

    public WebViewShortFormVideoPlayer(Context context) {
        this(context, null);
    }

    protected WebViewShortFormVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected WebViewShortFormVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // LOAD_NO_CACHE fetches every resource from the network instead of serving cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // This lets the page start media without a user tap, so the play scripts can autoplay.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        // Page JavaScript reaches ShortFormVideoPlayerBridge through the global name
        // AndroidBridge.
        addJavascriptInterface(bridge, "AndroidBridge");
    }

    public void loadPageAsync(final String url, final String pageUrl) {
        mainHandler.post(() -> WebViewShortFormVideoPlayer.this.loadPage(url, pageUrl));
    }

    private void loadPage(final String url, final String pageUrl) {
        loadUrl(url);
        // Each load installs a new client, so scriptInjected starts false again and the metrics
        // script runs once for this load.
        setWebViewClient(new ErrorReportingWebViewClient(pageUrl));
    }

    /**
     * Runs javascript through a javascript: URL.
     */
    private void loadJavascript(final String javascript) {
        loadUrl("javascript:" + javascript);
    }

    public void playVideo2() {
        evaluateAsync("playVideo();");
    }

    public void pauseVideo2() {
        evaluateAsync("pauseVideo();");
    }

    public void stopVideo2() {
        evaluateAsync("stopVideo();");
    }

    public void setVolume(final float volume) {
        // Volume is clamped to [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0, so the script
        // receives "setVolume(1.0);".
        final float clampedVolume = Math.max(0.0f, Math.min(volume, 1.0f));
        evaluateAsync("setVolume(" + clampedVolume + ");");
    }

    /**
     * Runs the given javascript on the main thread.
     */
    private void evaluateAsync(final String javascript) {
        // Posting lets callers on any thread trigger script calls, since evaluateJavascript must
        // run on the WebView's UI thread.
        mainHandler.post(() -> WebViewShortFormVideoPlayer.this.evaluateScript(javascript));
    }

    private void evaluateScript(String script) {
        // A null callback discards whatever value the script returns.
        evaluateJavascript(script, null);
    }

    public void addListener(ShortFormVideoPlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ShortFormVideoPlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * The bridge and the error client use this to move their notifications from WebView threads
     * onto the main thread.
     */
    void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * This returns the live set itself, so iterating it reflects later add and remove calls.
     */
    Set<ShortFormVideoPlayerListener> getListeners() {
        // noinspection unchecked
        return (Set<ShortFormVideoPlayerListener>) listeners;
    }

    @SuppressWarnings("unchecked")
    private class ErrorReportingWebViewClient extends WebViewClient {
        private final String pageUrl;

        /**
         * This guards against onPageFinished firing more than once for the load, which would
         * otherwise inject the metrics script repeatedly.
         */
        private boolean scriptInjected = false;

        public ErrorReportingWebViewClient(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (scriptInjected) {
                return;
            }
            String script = VideoMetricsScriptHelper.createMetricsScript(pageUrl);
            // The script runs through evaluateAsync, so it is posted rather than evaluated inline
            // in this callback.
            WebViewShortFormVideoPlayer.this.runScript(WebViewShortFormVideoPlayer.this, script);
            scriptInjected = true;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            final WebResourceError fError = error;
            runOnMainThread(() -> notifyReceiveError(fError));
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(webView, request, errorResponse);
            final WebResourceResponse fErrorResponse = errorResponse;
            runOnMainThread(() -> notifyHttpError(fErrorResponse));
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // The default WebViewClient cancels the request on an SSL error, so the load fails and
            // listeners are only informed.
            super.onReceivedSslError(webView, handler, error);
            final SslError fError = error;
            runOnMainThread(() -> notifySslError(fError));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // The checks are case-sensitive: "clip.MP4" does not match. Any URL containing "video"
            // matches, including a script path like "/videoplayer.js".
            if (url.endsWith(".mp4") || url.endsWith(".webm") || url.contains("video")) {
                // WebView calls shouldInterceptRequest on a background thread, so the notification
                // is posted to the main thread.
                runOnMainThread(() -> notifyVideoRequest(url));
            }
            // The request is only observed: super's response lets WebView load it normally.
            return super.shouldInterceptRequest(view, request);
        }

        private void notifyReceiveError(WebResourceError error) {
            for (ShortFormVideoPlayerListener listener : (Set<ShortFormVideoPlayerListener>) WebViewShortFormVideoPlayer.this.listeners) {
                // Listeners receive the error's toString text, tagged with RECEIVE.
                listener.onWebViewError(ErrorDomain.RECEIVE, error.toString());
            }
        }

        private void notifyHttpError(WebResourceResponse errorResponse) {
            for (ShortFormVideoPlayerListener listener : (Set<ShortFormVideoPlayerListener>) WebViewShortFormVideoPlayer.this.listeners) {
                listener.onWebViewError(ErrorDomain.HTTP_RECEIVE, errorResponse.toString());
            }
        }

        private void notifySslError(SslError error) {
            for (ShortFormVideoPlayerListener listener : (Set<ShortFormVideoPlayerListener>) WebViewShortFormVideoPlayer.this.listeners) {
                listener.onWebViewError(ErrorDomain.SSL, error.toString());
            }
        }

        private void notifyVideoRequest(String url) {
            for (ShortFormVideoPlayerListener listener : (Set<ShortFormVideoPlayerListener>) WebViewShortFormVideoPlayer.this.listeners) {
                listener.onVideoRequest(url);
            }
        }
    }

    /**
     * A static helper that delegates to evaluateAsync on the given player.
     */
    private static void runScript(WebViewShortFormVideoPlayer webViewShortFormVideoPlayer, String script) {
        webViewShortFormVideoPlayer.evaluateAsync(script);
    }

    /**
     * These values tag which WebViewClient callback produced an onWebViewError report.
     */
    public enum ErrorDomain {
        RECEIVE,
        HTTP_RECEIVE,
        SSL,
    }
}
