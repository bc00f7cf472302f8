package com.obrazo.sdk.shortformvideo;

/**
 * Constants shared by the short-form video player and its listeners.
 */
public final class PlayerConstants {

    private PlayerConstants() {}

    /**
     * Playback states the page reports through the bridge, by name (case ignored).
     */
    public enum PlayerState {
        UNKNOWN,
        BUFFERING,
        PLAYING,
        PAUSED,
        ENDED,
        STALLED
    }
}
