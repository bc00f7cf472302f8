/*
 * Measures how one short-form video plays in an off-screen WebView player, then stores a playback
 * metric and a load score. runMeasurement fills the base fields, starts traffic counting,
 * schedules an overall timeout, posts player creation to the main thread, polls the connection
 * type every 500 ms and then blocks on a latch. Player listener callbacks keep timing state in the
 * listener and write results into the shared metric. A terminal event (error, ENDED, start or
 * stall timeout, or overall timeout) finishes the metric, and each finishing path counts the latch
 * down twice: once directly and once in the save callback. stopAll cancels timers, shuts down the
 * executors and drains the latch.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obrazo.sdk.database.ConnectionType;
import com.obrazo.sdk.database.VideoLoadScore;
import com.obrazo.sdk.networking.beans.request.ShortFormVideoMetric;
import com.obrazo.sdk.networking.beans.response.Settings;
import com.obrazo.sdk.networking.beans.response.ShortFormVideoSource;
import com.obrazo.sdk.ping.IPTools;
import com.obrazo.sdk.shortformvideo.PlayerConstants;
import com.obrazo.sdk.shortformvideo.listeners.ShortFormVideoPlayerListener;
import com.obrazo.sdk.shortformvideo.player.ShortFormVideoPlayerView;
import com.obrazo.sdk.shortformvideo.player.WebViewShortFormVideoPlayer;
import com.obrazo.sdk.utils.SettingsManager;
import com.obrazo.sdk.utils.TelephonyHelper;
import com.obrazo.sdk.utils.TimberUtils;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.utils.TrafficObserver;
import com.obrazo.sdk.utils.Utils;
import com.obrazo.sdk.youtube.utils.VideoMetricSaver;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Measures short-form video playback in a hidden WebView-based player and
 * stores the resulting metric together with a video load score.
 */
public class CollectShortVideoMetricsWorker extends BaseMetricsWorker {

    /**
     * Copied onto the metric in runMeasurement.
     */
    String measurementSequenceId;
    /**
     * Loaded at the start of runMeasurement; it supplies the buffering threshold and the test
     * score used by the score formulas.
     */
    Settings settings;
    /** Video URL to load. */
    String fileUrl;
    /**
     * Copied onto the metric in runMeasurement.
     */
    ShortFormVideoSource videoSource;
    /**
     * Passed with fileUrl to loadPageAsync.
     */
    public String videoId;

    /**
     * Cell info snapshot taken at the first PLAYING; when it is non-empty, finishMetric stores it
     * with the metric and scores through finishFailed instead of finishPlayback.
     */
    private List pendingMetrics;

    /**
     * Started just before collection; its sent and received byte counts are written onto the
     * metric when it is finished.
     */
    private final TrafficObserver trafficObserver = new TrafficObserver();

    /** Counted down to let runMeasurement() return. */
    private CountDownLatch latch = new CountDownLatch(2);
    /**
     * Assigned to the metric and then incremented, so repeated runs on one instance get ids 0, 1,
     * 2 and so on.
     */
    private int nextMetricId = 0;

    /**
     * The score is set by updateLoadScore, finishPlayback, finishFailed or saveFinalMetric,
     * depending on which path ends the run.
     */
    public final VideoLoadScore loadScore = new VideoLoadScore();

    // ── Collection state ───────────────────────────────────────────────────
    private int connectionChanges;
    /**
     * Last seen connection type; the poller compares against it to count changes.
     */
    private ConnectionType connectionType;

    // ── Players ───────────────────────────────────────────────────────────
    private ShortFormVideoPlayerView playerView;
    /**
     * Null until createPlayerView runs on the main thread, which unregisterPlayerListener checks
     * before touching it.
     */
    private WebViewShortFormVideoPlayer videoPlayer;
    private final VideoMetricSaver metricSaver = new VideoMetricSaver();

    /** Polls the connection type every 500 ms. */
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();


    /** Runs the start and stall timeouts. */
    private final ScheduledExecutorService eventExecutor =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Start timeout, scheduled in onReady and cancelled by the first PLAYING or by finishMetric.
     */
    private ScheduledFuture startFuture;
    /**
     * Stall fallback, scheduled at most once from onVideoDuration.
     */
    private ScheduledFuture stallFuture;
    /**
     * Used for the overall timeout, the start timeout and the fixed stall delay.
     */
    int timeoutSeconds;
    /**
     * Multiplied by the whole-second video duration to get the stall delay.
     */
    int stallTimeoutSeconds;

    private ShortFormVideoPlayerListener playerListener;

    /** Runs the overall timeout until the player is ready. */
    private final ScheduledExecutorService timeoutExecutor =
            Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture timeoutFuture;

    /**
     * Shared by the worker and the listener; the listener's finishing paths set it to null so
     * later events return early.
     */
    private ShortFormVideoMetric metric = new ShortFormVideoMetric();

    /**
     * Score is (test score − time to start in seconds) divided by a penalty; e.g. test score 10
     * and start after 2500 ms give 7.5 before the penalty.
     */
    private void updateLoadScore(ShortFormVideoMetric metric) {
        if (settings == null || metric == null) return;
        double actualScore = 0;
        // A time to start of zero or less leaves the score at 0.
        long initialBufferSec = metric.videoTimeToStart();
        if (initialBufferSec > 0) {
            if (settings.videoBufferingThreshold != null) {
                long bufferingSec = metric.videoStalledTime() + metric.videoRebufferingTime();
                // With a threshold, stalled plus rebuffering time above it halves the score: 7.5
                // becomes 3.75.
                int multiplier = bufferingSec > (long) settings.videoBufferingThreshold ? 2 : 1;
                actualScore = (settings.connectionTestVideoScore() - metric.videoTimeToStart() / 1000.0)
                        / multiplier;
            } else {
                // Without a threshold the divisor is the count plus one, so 2 rebuffers and 0
                // stalls turn 7.5 into 2.5.
                int bufferingCount = metric.videoRebufferingCount + metric.videoStalledCount;
                actualScore = (settings.connectionTestVideoScore() - metric.videoTimeToStart() / 1000.0)
                        / (bufferingCount + 1.0);
            }
        }
        // Negative results, e.g. 10 − 12 s, clamp to 0.
        loadScore.setScore(Math.max(actualScore, 0.0));
    }

    private void startCollection(Context context) {
        // The start access tech is recorded before anything loads, so later polls measure changes
        // from this value.
        connectionType = TrackingHelper.getInstance().getConnectionType(context);
        metric.accessTechStart(connectionType.toString());

        // onReady cancels this timeout; if the player never becomes ready, onTimeout finishes the
        // run.
        timeoutFuture = timeoutExecutor.schedule(
                () -> onTimeout(context),
                timeoutSeconds, TimeUnit.SECONDS);

        // WebView must be created on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> createPlayerView(context));
    }

    /**
     * Detaches the player, zeroes the metric via resetAndSend and counts down once;
     * saveFinalMetric's callback gives the second count. If the metric is already null, it returns
     * without counting down.
     */
    private void onTimeout(Context context) {
        unregisterPlayerListener();
        if (metric == null) return;
        resetAndSend(context);
        try {
            latch.countDown();
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    private void createPlayerView(Context context) {
        // The layout and views below exist only to give the WebView a size; nothing here adds them
        // to a window.
        LinearLayout layout = new LinearLayout(context);
        try {

            videoPlayer = new WebViewShortFormVideoPlayer(context);

            // Registers the listener and starts the page load, so this must follow creation of
            // videoPlayer.
            setupVideoPlayer(context);

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);

            // Full display size in pixels; the player view is sized to it.
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;

            layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
            layout.setOrientation(LinearLayout.HORIZONTAL);

            playerView = new ShortFormVideoPlayerView(context);

            playerView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
            layout.addView(playerView);

            // Exact measure specs force the view to the screen size, so the player has real
            // dimensions even without being laid out on screen.
            playerView.measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
            layout.measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));

        } catch (OutOfMemoryError | Exception e) {
            // On failure, two countdowns release the full latch count of 2, so runMeasurement
            // stops waiting.
            try {
                latch.countDown();
            } catch (OutOfMemoryError | Exception ex) {
            }
            try {
                latch.countDown();
            } catch (OutOfMemoryError | Exception ex) {
            }
        }
    }

    private void saveMetric() {
        // Used only on the no-permission path, where releaseOnPlay releases the single-count
        // latch.
        metricSaver.saveMetric(metric, this::releaseOnPlay);
    }

    private void resetPlayerView() {
        // Posted to the main thread by unregisterPlayerListener, since it touches the view.
        playerView.releasePlayer();
    }

    private void releaseOnStart() {
        // Save callback after saveFinalMetric; the second countdown on the overall timeout path.
        try {
            latch.countDown();
        } catch (OutOfMemoryError | Exception ex) {
        }
    }

    private void cancelFutures(ScheduledFuture... futures) {
        for (ScheduledFuture f : futures) {
            // Null futures are skipped; cancel(true) also interrupts a task that is already
            // running.
            if (f != null) f.cancel(true);
        }
    }

    private void releaseOnEnd() {
        // Save callback after finishPlayback; the second countdown on the normal path.
        try {
            latch.countDown();
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    @Override
    public void stopMeasurement(boolean shouldWaitForTimeout) {
        // The flag is ignored; stopping always tears everything down at once.
        stopAll();
    }

    private void releaseOnMetric() {
        // Save callback after finishFailed; the second countdown on the cell info path.
        try {
            latch.countDown();
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    private void releaseOnPlay() {
        // Only countdown on the no-permission path.
        try {
            latch.countDown();
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    private void trackConnectionChange(Context context) {
        // Each transition counts once: types A, then B, then A add 2 changes.
        ConnectionType type = TrackingHelper.getInstance().getConnectionType(context);
        if (type != connectionType) {
            connectionChanges++;
        }
        connectionType = type;
    }

    /**
     * Registers a listener on {@link WebViewShortFormVideoPlayer} that maps player
     * callbacks to {@link ShortFormVideoMetric} fields, then loads the video.
     */
    private void setupVideoPlayer(Context context) {
        // Listener state is in milliseconds from currentTimeMillis and lives only as long as this
        // listener instance.
        playerListener = new ShortFormVideoPlayerListener() {

            // ── Private measurement state ─────────────────────────────────────────────
            private long startTime = 0;
            // Previous state, assigned after the switch, so accumulateStall sees the state being
            // left.
            private PlayerConstants.PlayerState playerState = PlayerConstants.PlayerState.UNKNOWN;
            // Zero means no rebuffer is open; a rebuffer is opened only by BUFFERING after
            // playing.
            private long bufferStartTime = 0;
            // Zero means no stall is open; the first STALLED sets it.
            private long stallStartTime = 0;
            // Completed rebuffer and stall intervals; they are written onto the metric by
            // applyMetrics.
            private int bufferCount = 0;
            private int stallCount = 0;
            private long rebufferingTime = 0;
            private long stalledTime = 0;
            // Set by BUFFERING before any play; used once for the initial buffering time.
            private long initialBufferStart = 0;
            // Start of the current play interval that accumulateQuality adds to the default
            // quality bucket.
            private long playStartTime = 0;

            /** True while playing; decides whether a following BUFFERING event
             *  counts as rebuffering or as initial buffering. */
            boolean wasPlaying = false;

            // ── Shared helpers ────────────────────────────────────────────────────────

            /** Write all measured values onto {@code m} before finishing it. */
            private void applyMetrics(ShortFormVideoMetric m) {
                try {
                    // Copies the listener's counters onto the metric; errors are swallowed so
                    // sending still goes ahead.
                    m.videoRebufferingCount(bufferCount);
                    m.videoRebufferingTime(rebufferingTime);
                    m.videoStalledCount(stallCount);
                    m.videoStalledTime(stalledTime);

                } catch (OutOfMemoryError | Exception e) {
                }
            }

            /** Disables sound effects on the player view and applies its viewport settings. */
            private void pauseAndMute() {
                try {
                    // Runs on the main thread because it touches the view.
                    playerView.setSoundEffectsEnabled(false);
                    playerView.applyViewportSettings();
                } catch (OutOfMemoryError | Exception e) {
                }
            }

            @Override
            public void onCurrentTime(double time) {

            }

            /**
             * Fired by the start-timeout scheduler when the video never reaches PLAYING.
             * Finishes the metric as "video fails to start".
             */
            private synchronized void handleStartFailure(Context context) {
                // Synchronized on the listener, like handleInStreamFailure and the ENDED block, so
                // only one of them finishes the metric.
                try {
                    unregisterPlayerListener();
                    // A non-zero value makes the first-PLAYING check for time to start fail if
                    // PLAYING still arrives.
                    bufferStartTime = -1;
                    ShortFormVideoMetric m = metric;
                    if (m == null) return;
                    metric.videoTimeToStart(0L);
                    metric.isVideoFailsToStart(true);
                    // finishMetric cancels timers, adds end state and traffic, stores and counts
                    // down.
                    finishMetric(context, metric);
                    metric = null;
                } catch (OutOfMemoryError | Exception e) {
                }
            }

            @Override
            public void onPlaybackRateChange(String playbackRate) {

            }

            // ── Shared send logic ─────────────────────────────────────────────────────

            /** Apply measured values to metric and send. */
            private void sendMetric() {
                // Called only from ENDED; the context is the one captured by setupVideoPlayer.
                applyMetrics(metric);
                finishMetric(context, metric);
                // Clearing makes every later finishing path return early.
                metric = null;
            }

            // ── ShortFormVideoPlayerListener ──────────────────────────────────────────────

            @Override
            public void onError(String error) {
                try {
                    // Timers are cancelled without interruption before detaching, so neither
                    // fallback fires after this error.
                    if (stallFuture != null) {
                        stallFuture.cancel(false);
                        stallFuture = null;
                    }
                    if (startFuture != null) {
                        startFuture.cancel(false);
                        startFuture = null;
                    }
                    unregisterPlayerListener();

                    ShortFormVideoMetric m = metric;
                    if (m == null) return;

                    // In-stream failure if we were already playing
                    if (wasPlaying) {
                        // An error after PLAYING counts as an in-stream failure; one before it
                        // counts as failing to start.
                        metric.inStreamFailure(true);
                    } else {
                        metric.isVideoFailsToStart(true);
                    }
                    applyMetrics(metric);
                    finishMetric(context, metric);
                    metric = null;
                } catch (OutOfMemoryError | Exception e) {
                }
            }

            /** Fired by the stall-timeout scheduler; finishes the metric as an in-stream failure. */
            private synchronized void handleInStreamFailure(Context context) {
                try {
                    // Play time up to the stall timeout is added before the metric is sent.
                    accumulateQuality();
                    unregisterPlayerListener();
                    ShortFormVideoMetric m = metric;
                    if (m == null) return;
                    metric.inStreamFailure(true);
                    applyMetrics(metric);
                    finishMetric(context, metric);
                    metric = null;
                } catch (OutOfMemoryError | Exception e) {
                }
            }

            @Override
            public void onReady() {
                // The player is ready, so the overall timeout is no longer needed.
                cancelFutures(timeoutFuture);

                // View settings must be applied on the main thread; the volume is set directly
                // below.
                new Handler(Looper.getMainLooper()).post(this::pauseAndMute);

                // Reference point for time to start, measured at the first PLAYING.
                startTime = System.currentTimeMillis();

                videoPlayer.setVolume(0f);
                videoPlayer.playVideo2();
                // If PLAYING does not arrive within timeoutSeconds, the metric is finished as
                // failing to start.
                startFuture = eventExecutor.schedule(
                        () -> handleStartFailure(context), timeoutSeconds, TimeUnit.SECONDS);
            }

            @Override
            public void onStateChange(PlayerConstants.PlayerState state) {
                state.toString();

                // Arrow cases do not fall through; each state runs only its own block.
                switch (state) {
                    case BUFFERING -> {
                        boolean wasAlreadyPlaying = wasPlaying;
                        long now = System.currentTimeMillis();
                        // Buffering after play opens a rebuffer and ends the current play
                        // interval; buffering before any play marks initial buffering.
                        if (wasAlreadyPlaying) {
                            bufferStartTime = now;
                            accumulateQuality();
                            wasPlaying = false;
                        } else {
                            initialBufferStart = now;
                            wasPlaying = false;
                        }
                    }
                    case PLAYING -> {
                        // Playback started, so the start timeout is cancelled.
                        cancelFutures(startFuture);
                        if (initialBufferStart != 0
                                && metric.videoInitialBufferingTime == 0) {
                            // Recorded once: BUFFERING at 1000 ms and PLAYING at 1800 ms give 800.
                            metric.videoInitialBufferingTime = System.currentTimeMillis() - initialBufferStart;
                        }
                        // Opens a new play interval for quality accounting.
                        playStartTime = System.currentTimeMillis();
                        wasPlaying = true;
                        // bufferStartTime is 0 until a rebuffer starts, so time to start is set on
                        // the first PLAYING. A later PLAYING keeps the value already recorded.
                        if (bufferStartTime == 0 && metric.videoTimeToStart == 0) {

                            // onReady at 5000 ms and the first PLAYING at 7300 ms give 2300.
                            long videoTimeToStart = System.currentTimeMillis() - startTime;
                            metric.videoTimeToStart(videoTimeToStart);

                            // A cell info snapshot taken at start of playback; its presence later
                            // picks the finishFailed scoring path.
                            pendingMetrics = TelephonyHelper.getInstance().getCellInfoList(playerView.getContext());
                        }
                        // Closes the rebuffer or stall interval opened by the previous state.
                        accumulateStall();
                        // The score is recomputed on each PLAYING from the current counts.
                        updateLoadScore(metric);
                    }
                    case STALLED -> {
                        // Repeated STALLED events keep the first start time until the stall is
                        // closed.
                        if (stallStartTime == 0) {
                            stallStartTime = System.currentTimeMillis();
                        }
                        // STALLED leaves wasPlaying as it was, so play time is still added up to
                        // this point.
                        accumulateQuality();
                    }
                    case PAUSED -> {
                        // Play time up to the pause is added; clearing wasPlaying stops further
                        // accumulation until PLAYING.
                        accumulateQuality();
                        wasPlaying = false;
                    }

                    case ENDED -> {
                        // Closes any open interval before the stall timer is cancelled and the
                        // metric is sent.
                        accumulateStall();
                        cancelFutures(stallFuture);
                        // Same monitor as the synchronized failure handlers, so ENDED cannot send
                        // a metric that one of them is finishing or has already marked failed.
                        synchronized (this) {
                            ShortFormVideoMetric m = metric;
                            if (m != null && !m.inStreamFailure && !m.isVideoFailsToStart) {
                                accumulateQuality();
                                sendMetric();
                            }
                        }
                    }
                    default -> {
                    }
                }
                playerState = state;
            }

            @Override
            public void onVideoDuration(double duration) {
                // A zero duration is ignored and schedules no stall fallback.
                if (duration == 0) return;
                ShortFormVideoMetric m = metric; // capture — may be cleared
                if (m == null) return;
                // Seconds become milliseconds: 12.5 s gives 12500.
                metric.videoLength = (int) (duration * 1000.0);
                // Schedule the stall fallback only once
                if (stallFuture == null) {
                    // The cast applies to duration first: 12.5 s with stallTimeoutSeconds 3 gives
                    // 12 × 3 = 36 s; a fixed timeout uses timeoutSeconds instead.
                    int stallDelay = useFixedTimeout ? timeoutSeconds : ((int) duration * stallTimeoutSeconds);
                    try {
                        stallFuture = eventExecutor.schedule(
                                () -> handleInStreamFailure(context), stallDelay, TimeUnit.SECONDS);
                    } catch (OutOfMemoryError | Exception e) {
                    }
                }
            }

            @Override
            public void onPlayerError(WebViewShortFormVideoPlayer.ErrorDomain domain, String reason) {
                domain.toString();
            }

            /** Adds elapsed play time since the last update to the default quality bucket. */
            private void accumulateQuality() {
                try {
                    // Adds the interval and moves playStartTime forward so no time is counted
                    // twice: play from 1000 ms to BUFFERING at 4000 ms adds 3000.
                    if (playStartTime > 0 && wasPlaying) {
                        long now = System.currentTimeMillis();
                        long playDuration = now - playStartTime;
                        metric.videoQualityTimeDefault += playDuration;
                        playStartTime = now;
                    }
                } catch (OutOfMemoryError | Exception e) {
                }
            }

            private void accumulateStall() {
                // At most one branch runs per call, chosen by the state being left, and only an
                // open interval is closed and counted.
                if (playerState == PlayerConstants.PlayerState.BUFFERING && bufferStartTime != 0) {
                    bufferCount++;
                    rebufferingTime += System.currentTimeMillis() - bufferStartTime;
                    bufferStartTime = 0;
                } else if (playerState == PlayerConstants.PlayerState.STALLED && stallStartTime != 0) {
                    stallCount++;
                    stalledTime += System.currentTimeMillis() - stallStartTime;
                    stallStartTime = 0;
                }
            }
        };

        // The listener is registered before the load starts, so callbacks from the load reach it.
        videoPlayer.addListener(playerListener);

        videoPlayer.loadPageAsync(fileUrl, videoId);
    }

    private ScheduledFuture schedulePolling(Context context) {
        Runnable updateConnectionTypeRunnable = () -> trackConnectionChange(context);
        // Zero initial delay checks at once; runMeasurement cancels the polling after the latch
        // opens.
        return scheduler.scheduleAtFixedRate(updateConnectionTypeRunnable, 0, 500, TimeUnit.MILLISECONDS);
    }

    private void saveFinalMetric() {
        try {
            // The timeout path always stores a score of 0, saving the score first and then the
            // metric.
            loadScore.setScore(0.0);
            loadScore.setTimestamp(System.currentTimeMillis());
            metricSaver.saveLoadScore(loadScore);
            metricSaver.saveMetric(metric, this::releaseOnStart);
        } catch (OutOfMemoryError | Exception e) {
        }

    }

    private void unregisterPlayerListener() {
        try {
            // Guards against running before the player exists; this may run more than once from
            // different paths.
            if (playerListener != null && videoPlayer != null) {
                videoPlayer.removeListener(playerListener);
                videoPlayer.setVolume(0);
                videoPlayer.stopVideo2();
                // View release must run on the main thread.
                new Handler(Looper.getMainLooper()).post(this::resetPlayerView);
            }
        } catch (OutOfMemoryError | Exception e) {
            TimberUtils.logExceptionWithMessage(e, "Error while unregistering receiver");
        }
    }

    /**
     * Cancels pending timers, detaches the player listener and shuts down
     * the private executors.
     */
    private void stopAll() {
        // Cancels all three timers first, so none fires into torn-down state.
        cancelFutures(timeoutFuture, startFuture, stallFuture);
        unregisterPlayerListener();
        shutdownServices(scheduler, timeoutExecutor, eventExecutor);
        // Draining releases runMeasurement whether the latch started at 1 or 2 or was partly
        // counted.
        while (latch.getCount() > 0) {
            latch.countDown();
        }
    }

    private void finishPlayback(ShortFormVideoMetric m) {
        double actualScore = 0;
        long initialBufferSec = m.videoTimeToStart();
        if (initialBufferSec > 0 && settings != null) {
            // True whenever a threshold is configured, not only when it is exceeded.
            boolean rebufferThresholdReached = settings.videoBufferingThreshold != null;
            // With a threshold, only rebuffering time is compared: 1500 against 2000 gives divider
            // 1. Without one, only the rebuffer count is used: 2 gives 3.
            double divider = rebufferThresholdReached ? (m.videoRebufferingTime > settings
                    .videoBufferingThreshold
                            ? 2
                            : 1)
                    : ((m.videoRebufferingCount() + 1.0));
            actualScore = (settings.connectionTestVideoScore() - (m.videoTimeToStart / 1000.0)) / divider;
        }
        loadScore.setScore(Math.max(actualScore, 0.0));
        loadScore.setTimestamp(System.currentTimeMillis());

        // Coordinates are attached only when a last location is known.
        Location location = TrackingHelper.getInstance().getLastLocation();
        if (location != null) {
            loadScore.setLatitude(location.getLatitude());
            loadScore.setLongitude(location.getLongitude());
        }
        // Inherited flag; set before saving begins.
        metricsSaved = true;
        metricSaver.saveLoadScore(loadScore);
        // releaseOnEnd provides the second countdown after finishMetric's own countdown.
        metricSaver.saveMetric(m, this::releaseOnEnd);
    }

    private void finishFailed(ShortFormVideoMetric m) {
        // Reached from finishMetric when cell info was captured; the score also counts stalls
        // through updateLoadScore.
        updateLoadScore(m);
        loadScore.setTimestamp(System.currentTimeMillis());
        Location location = TrackingHelper.getInstance().getLastLocation();
        if (location != null) {
            loadScore.setLatitude(location.getLatitude());
            loadScore.setLongitude(location.getLongitude());
        }
        metricsSaved = true;
        metricSaver.saveLoadScore(loadScore);
        // releaseOnMetric provides the second countdown.
        metricSaver.saveMetric(m, this::releaseOnMetric);
    }

    /**
     * Sets {@code isVideoFailsToStart} on the metric, zeros all quality/rebuffer
     * fields, updates access-tech/traffic, then persists via BaseMetricsWorker.storeMetric
     * with {@link #saveFinalMetric} as the final callback.
     */
    private void resetAndSend(Context context) {
        // Runs only with a non-null metric, which onTimeout checks first.
        metric.isVideoFailsToStart(true);
        metric.videoQualityTime144p(0L);
        metric.videoQualityTime240p(0L);
        metric.videoQualityTime360p(0L);
        metric.videoQualityTime480p(0L);
        metric.videoQualityTime720p(0L);
        metric.videoQualityTime1080p(0L);
        metric.videoQualityTime1440p(0L);
        metric.videoQualityTime2160p(0L);
        metric.videoQualityTimeHighRes(0L);
        metric.videoQualityTimeDefault(0L);
        metric.videoQualityTimeUnknown(0L);
        metric.videoRebufferingCount(0);
        metric.videoRebufferingTime(0L);
        metric.videoInitialBufferingTime(0L);
        metric.videoTimeToStart(0L);
        // The end access tech is read fresh, so changes are counted against the polled value.
        connectionType = TrackingHelper.getInstance().getConnectionType(context);
        metric.accessTechEnd(connectionType.toString());
        metric.accessTechNumChanges(connectionChanges);
        metric.bytesSent(trafficObserver.getSentBytes());
        metric.bytesReceived(trafficObserver.getReceivedBytes());
        // saveFinalMetric runs after storing and then saves the score and metric.
        BaseMetricsWorker.storeMetric(context, metric, this::saveFinalMetric);
    }

    /**
     * Cancels start/stall timers, records final access-tech state and traffic,
     * passes the pending list along when there is one, then dispatches the final
     * metric via {@link BaseMetricsWorker} and counts down the latch.
     */
    private void finishMetric(Context context, ShortFormVideoMetric m) {
        try {
            // Cancelling with interruption stops the other timer from finishing the same metric.
            if (startFuture != null) {
                startFuture.cancel(true);
                startFuture = null;
            }
            if (stallFuture != null) {
                stallFuture.cancel(true);
                stallFuture = null;
            }
            connectionType = TrackingHelper.getInstance().getConnectionType(context);
            m.accessTechEnd(connectionType.toString());
            m.accessTechNumChanges(connectionChanges);
            m.bytesSent(trafficObserver.getSentBytes());
            m.bytesReceived(trafficObserver.getReceivedBytes());
            // The branch picks the score path: cell info leads to finishFailed, otherwise
            // finishPlayback.
            if (pendingMetrics != null && !pendingMetrics.isEmpty()) {
                BaseMetricsWorker.storeMetricWithCellInfo(context, m, pendingMetrics, () -> finishFailed(m));
            } else {
                BaseMetricsWorker.storeMetric(context, m, () -> finishPlayback(m));
            }
            // The first of the two countdowns; the save callback gives the second.
            latch.countDown();
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Main measurement entry point
    // ─────────────────────────────────────────────────────────────────────

    @Override
    public void runMeasurement(Context context) {
        // Base setup runs first; the state fields passed to fillBaseMetric below come from it.
        super.runMeasurement(context);

        try {
            settings = SettingsManager.getInstance().getSettings();
            // Without settings it returns before any latch wait, so nothing blocks.
            if (settings == null) return;

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            metric.measurementSequenceId = measurementSequenceId;
            metric.fileUrl(fileUrl);
            // The server IP is resolved from the video URL.
            metric.serverIp = IPTools.resolveIp(fileUrl);
            metric.videoSource(videoSource);
            metric.metricId = nextMetricId;
            nextMetricId++;
            // The full measurement runs only with permissions; otherwise only a base metric is
            // stored.
            boolean enoughRights = TrackingHelper.getInstance().hasPermissions();
            if (enoughRights) {
                Utils.fillBaseMetric(metric, BaseMetricsWorker.measurementContext, isForeground,
                        pm, useFixedTimeout, networkState, batteryState, screenState, callState);

                // Traffic counting starts before loading, so the byte totals include the page
                // load.
                trafficObserver.start();

                startCollection(context);

                // Polling starts after collection and runs until the latch opens.
                ScheduledFuture pollingFuture = schedulePolling(context);
                try {
                    // An interrupt is ignored and simply ends the wait.
                    latch.await();
                } catch (InterruptedException ignored) {
                }
                // The return skips the trailing await below.
                pollingFuture.cancel(true);
                return;
            } else {
                metric.stateDuringMeasurement(500);
                // Only saveMetric's callback counts down on this path, so the latch is replaced
                // with a count of 1.
                latch = new CountDownLatch(1);
                metricsSaved = true;
                BaseMetricsWorker.storeMetric(context, metric, this::saveMetric);
            }
        } catch (OutOfMemoryError | Exception e) {
            // On failure it returns without waiting on the latch.
            return;
        }

        try {
            // Waits for the no-permission save to finish.
            latch.await();
        } catch (OutOfMemoryError | Exception ex) {
        }
    }

    private void shutdownServices(ScheduledExecutorService... services) {
        for (ScheduledExecutorService service : services) {
            if (service != null && !service.isShutdown()) {
                // shutdownNow also interrupts running tasks; services already shut down are
                // skipped.
                service.shutdownNow();
            }
        }
    }
}
