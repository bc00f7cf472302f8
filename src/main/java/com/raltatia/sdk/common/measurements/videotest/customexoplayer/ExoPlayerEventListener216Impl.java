/*
 * Turns ExoPlayer callbacks into calls on a VideoTest measurement. onPlayerStateChanged maps
 * buffering and ready states to onBuffering, onPlayerReady, onPlaybackStarted and
 * onBufferingFinished, and both onPlayerError overloads record the error text and report playback
 * failure. The only mutable state is mIsPlayerReady, which latches on the first READY so that
 * readiness and playback start are reported once per listener instance. Most other callbacks
 * either do nothing or pass this listener and their arguments on to b0_2 or a0_2 without touching
 * mVideoTest.
 */
package com.raltatia.sdk.common.measurements.videotest.customexoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.a0_2;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.b0_2;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.raltatia.VideoTest;
import com.raltatia.ManagedVideoTest;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * The {@link ExoPlayerEventListener216Impl} implements the Super class
 * {@link com.google.android.exoplayer2.Player.Listener}<br><br>
 * The {@link ExoPlayerEventListener216Impl} listens to the ExoPlayer Player
 * and sync the data to
 * {@link VideoTest}<br><br>
 */
public class ExoPlayerEventListener216Impl implements Serializable, Player.Listener {
    /**
     * Fixed stream version for Java serialization of this listener; changing it makes instances
     * serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 8390172846971245712L;
    private static final String TAG = "ExoPlayerEventListener216Impl";
    /**
     * Receives every playback signal this listener derives; assigned once in the constructor and
     * never replaced.
     */
    private final VideoTest mVideoTest;
    /**
     * Ready latch: false until the first READY state, then true for the rest of this instance's
     * life, because nothing in this class sets it back.
     */
    private boolean mIsPlayerReady = false;

    public ExoPlayerEventListener216Impl(@NonNull VideoTest videoTest) {
        mVideoTest = videoTest;
    }


    /**
     * Runs on every READY state but acts only the first time. It requires mVideoTest to also be a
     * ManagedVideoTest, because otherwise the cast throws ClassCastException.
     */
    private void onStateReady() {
        // A later READY returns here, for example after a rebuffer, so the test hears
        // onPlayerReady and onPlaybackStarted only once.
        if (mIsPlayerReady) {
            return;
        }

        mIsPlayerReady = true;
        // On the first READY, readiness is reported before playback start.
        mVideoTest.onPlayerReady();

        ((ManagedVideoTest)mVideoTest).onPlaybackStarted();
    }

    // SimpleExoPlayer.EventListener
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Objects.toString(timeline);
    }

    // SimpleExoPlayer.EventListener
    @Override
    public void onTracksChanged(
        TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Objects.toString(trackGroups);
        Objects.toString(trackSelections);
    }

    // SimpleExoPlayer.EventListener
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    // SimpleExoPlayer.EventListener
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the playbackState argument is used; playWhenReady is ignored. Example: the sequence
        // BUFFERING, READY, BUFFERING, READY gives onBuffering, onPlayerReady, onPlaybackStarted,
        // onBufferingFinished, onBuffering, onBufferingFinished.
        switch (playbackState) {
            // IDLE and ENDED send nothing to the test and do not clear the ready latch, so a
            // restarted player is not reported as ready again.
            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                return;

            case Player.STATE_BUFFERING:
                mVideoTest.onBuffering();
                break;

            // onStateReady runs first, so on the first READY the start events come before
            // onBufferingFinished; every READY, including the first, ends buffering.
            case Player.STATE_READY:
                onStateReady();
                mVideoTest.onBufferingFinished();
                break;
        }
    }

    // SimpleExoPlayer.Listener
    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    // SimpleExoPlayer.Listener
    // This is where we'll receive errors when buffering fails / we can't stream the video
    public void onPlayerError(ExoPlaybackException error) {
        // This overload has no @Override; it records the error's toString text before reporting
        // failure, the same way as the PlaybackException overload.
        mVideoTest.setError(error.toString());
        mVideoTest.onPlaybackFailed();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Objects.toString(playbackParameters);
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
    }

    public void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled) {

    }

    /**
     * Does nothing: state transitions reach the test only through onPlayerStateChanged.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        // This callback and the ones below it forward this listener and their arguments unchanged
        // and change no field of this class.
        b0_2.k(this, mediaMetadata);
    }

    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Objects.toString(timeline);
        Objects.toString(manifest);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Same handling as the ExoPlaybackException overload: the error's toString text is stored
        // on the test, then the test is told that playback failed.
        mVideoTest.setError(error.toString());
        mVideoTest.onPlaybackFailed();
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        b0_2.a(this, audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        b0_2.b(this, audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        b0_2.c(this, availableCommands);
    }

    @Override
    public void onCues(List cues) {
        b0_2.d(this, cues);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        b0_2.e(this, deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        b0_2.f(this, volume, muted);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        b0_2.g(this, player, events);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        a0_2.f(this, maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem,
        @Player.MediaItemTransitionReason int reason) {
        b0_2.j(this, mediaItem, reason);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        b0_2.l(this, metadata);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        b0_2.s(this, mediaMetadata);
    }

    @Override
    public void onPlayerErrorChanged(@Nullable PlaybackException error) {
        // Changes to the error, including a null that clears it, are only forwarded; failure
        // reaches the test only through onPlayerError.
        b0_2.r(this, error);
    }

    @Override
    public void onPositionDiscontinuity(
        Player.PositionInfo oldPosition,
        Player.PositionInfo newPosition,
        @Player.DiscontinuityReason int reason) {
        b0_2.t(this, oldPosition, newPosition, reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        b0_2.u(this);
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        b0_2.w(this, seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        b0_2.x(this, seekForwardIncrementMs);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        b0_2.z(this, skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        b0_2.A(this, width, height);
    }

    @Override
    public void onTrackSelectionParametersChanged(
        TrackSelectionParameters trackSelectionParameters) {
        a0_2.y(this, trackSelectionParameters);
    }

    @Override
    public void onTracksInfoChanged(TracksInfo tracksInfo) {
        b0_2.C(this, tracksInfo);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        b0_2.D(this, videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        b0_2.E(this, volume);
    }
}
