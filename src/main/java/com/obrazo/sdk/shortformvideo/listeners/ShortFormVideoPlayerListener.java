package com.obrazo.sdk.shortformvideo.listeners;

import com.obrazo.sdk.shortformvideo.PlayerConstants;
import com.obrazo.sdk.shortformvideo.player.WebViewShortFormVideoPlayer;

/**
 * Receives the short-form video player's events on the main thread.
 */
public interface ShortFormVideoPlayerListener {

    void onReady();

    void onStateChange(PlayerConstants.PlayerState state);

    void onVideoDuration(double duration);

    void onError(String error);

    void onCurrentTime(double time);

    void onPlaybackRateChange(String playbackRate);

    void onPlayerError(WebViewShortFormVideoPlayer.ErrorDomain domain, String reason);

    /** Playback position in seconds, reported as the video plays. */
    default void onCurrentSecond(double second) {
    }

    /** A load error of the page: network, HTTP or SSL. */
    default void onWebViewError(WebViewShortFormVideoPlayer.ErrorDomain domain, String description) {
    }

    /** The page requested a video resource at this URL. */
    default void onVideoRequest(String url) {
    }
}
