package com.obrazo.sdk.shortformvideo.player;

import org.json.JSONObject;

/**
 * Builds the script injected into the player page. It finds the page's video element, reports its
 * events through AndroidBridge and defines the control functions the player calls (playVideo,
 * pauseVideo, stopVideo, setVolume).
 */
final class VideoMetricsScriptHelper {

    private VideoMetricsScriptHelper() {}

    /**
     * The page URL is named in the bridge log line once the script is attached to a video.
     */
    static String createMetricsScript(String pageUrl) {
        return "(function() {"
                + "var pageUrl = " + JSONObject.quote(pageUrl) + ";"
                + "function attach(video) {"
                + "  window.playVideo = function() { video.play(); };"
                + "  window.pauseVideo = function() { video.pause(); };"
                + "  window.stopVideo = function() { video.pause(); video.currentTime = 0; };"
                + "  window.setVolume = function(volume) { video.volume = volume; };"
                + "  function duration() { if (isFinite(video.duration)) AndroidBridge.onVideoDuration(video.duration); }"
                + "  video.addEventListener('durationchange', duration);"
                + "  video.addEventListener('waiting', function() { AndroidBridge.onStateChange('buffering'); });"
                + "  video.addEventListener('stalled', function() { AndroidBridge.onStateChange('stalled'); });"
                + "  video.addEventListener('playing', function() { AndroidBridge.onStateChange('playing'); });"
                + "  video.addEventListener('pause', function() { AndroidBridge.onStateChange('paused'); });"
                + "  video.addEventListener('ended', function() { AndroidBridge.onStateChange('ended'); });"
                + "  video.addEventListener('timeupdate', function() { AndroidBridge.onCurrentSecond(video.currentTime); });"
                + "  video.addEventListener('error', function() {"
                + "    AndroidBridge.onError(video.error ? ('' + video.error.code + ' ' + video.error.message) : 'error');"
                + "  });"
                + "  AndroidBridge.log('metrics attached to ' + pageUrl);"
                + "  AndroidBridge.onReady();"
                + "  duration();"
                + "}"
                + "var video = document.querySelector('video');"
                + "if (video) { attach(video); return; }"
                + "var timer = setInterval(function() {"
                + "  var found = document.querySelector('video');"
                + "  if (found) { clearInterval(timer); attach(found); }"
                + "}, 100);"
                + "})();";
    }
}
