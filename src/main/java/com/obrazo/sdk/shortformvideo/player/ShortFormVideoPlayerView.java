/*
 * A layout that hosts a full-size WebViewShortFormVideoPlayer and turns network and lifecycle
 * events into playback commands. A network change calls playVideo2 or pauseVideo2, which run the
 * page's playVideo() or pauseVideo() scripts. As a DefaultLifecycleObserver it reacts only after
 * being added to a Lifecycle. onStop pauses playback and onDestroy releases the player; the other
 * lifecycle hooks only defer to the defaults. With a WRAP_CONTENT height, the view sizes itself to
 * a 16:9 box from its width.
 */
package com.obrazo.sdk.shortformvideo.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obrazo.sdk.youtube.utils.NetworkReceiver;

public class ShortFormVideoPlayerView extends FrameLayout implements NetworkReceiver.NetworkListener, DefaultLifecycleObserver {
    private final WebViewShortFormVideoPlayer webView;
    final private NetworkReceiver networkReceiver;
    /**
     * releasePlayer unregisters networkReceiver only when this flag is true.
     */
    private boolean receiverRegistered = false;

    public ShortFormVideoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public ShortFormVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortFormVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.webView = new WebViewShortFormVideoPlayer(context);
        this.addView(this.webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The view itself is the listener, so connectivity changes reach onNetworkConnected and
        // onNetworkDisconnected.
        this.networkReceiver = new NetworkReceiver(this);
    }

    public void releasePlayer() {
        // The WebView is detached from this layout before destroy(); it cannot be used after this
        // call.
        this.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        try {
            if (receiverRegistered) {
                // Any exception from unregistering, such as one for a receiver that is not
                // registered, is swallowed so that release always completes.
                getContext().unregisterReceiver(networkReceiver);
            }
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onNetworkConnected() {
        // Playback resumes whenever connectivity returns, even if it had been paused for another
        // reason.
        this.webView.playVideo2();
    }

    @Override
    public void onNetworkDisconnected() {
        this.webView.pauseVideo2();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // This pauses playback without calling super, which has no effect for a
        // DefaultLifecycleObserver anyway.
        this.webView.pauseVideo2();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Releasing here means the view cannot play again after its lifecycle owner is destroyed.
        releasePlayer();
    }
    /**
     * The page is laid out against a wide viewport and zoomed out to fit the view's width.
     */
    public void applyViewportSettings() {
         this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This applies only when the layout params ask for WRAP_CONTENT height; fixed or
        // MATCH_PARENT heights pass through unchanged.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer division rounds down: a width of 1080 gives 9720 / 16 = 607.
            int height = width * 9 / 16;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
