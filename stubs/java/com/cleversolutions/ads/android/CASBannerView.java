// Stand-in for the CAS ad mediation SDK's banner view (com.cleversolutions.ads.android, not served here).
// There is no ad network here: a load always fails with "No Fill" and the view stays empty.
package com.cleversolutions.ads.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdViewListener;
import com.cleversolutions.ads.MediationManager;

public class CASBannerView extends View {
    private final MediationManager manager;
    private AdSize size;
    private AdViewListener adListener;
    private boolean autoloadEnabled;

    public CASBannerView(Context context, MediationManager manager) {
        super(context);
        this.manager = manager;
    }

    /** No ad ever loads, so the banner has nothing to show and takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setSize(AdSize size) {
        this.size = size;
    }

    public void setAdListener(AdViewListener listener) {
        this.adListener = listener;
    }

    /** Enabling autoload starts a load, which can only fail here. */
    public void setAutoloadEnabled(boolean enabled) {
        autoloadEnabled = enabled;
        if (enabled)
            new Handler(Looper.getMainLooper()).post(this::loadFailed);
    }

    private void loadFailed() {
        if (autoloadEnabled && adListener != null)
            adListener.onAdViewFailed(this, new AdError("No Fill"));
    }

    public void destroy() {
        autoloadEnabled = false;
        adListener = null;
    }
}
