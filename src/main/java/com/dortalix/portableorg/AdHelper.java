package com.dortalix.portableorg;

import android.app.Activity;
import android.content.Context;

import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;

/**
 * Interstitial and rewarded ads through the CAS manager that PortableOrgApplication builds. Ads
 * are shown only once initialize() ran after consent and only when CAS has one ready.
 * adShownTime is set while a full-screen ad (or the AdsActivity promo) is on screen, 0 otherwise.
 */
public class AdHelper {
    static long adShownTime = 0;
    private static AdHelper instance;
    private final Activity activity;

    /**
     * The last helper made is the one getInstance and from return, so ads show over the
     * activity that is running now.
     */
    public AdHelper(Activity activity, boolean testMode) {
        this.activity = activity;
        instance = this;
    }

    static AdHelper getInstance(Context context) {
        if (instance == null || instance.activity != context)
            new AdHelper((Activity) context, false);
        return instance;
    }

    static AdHelper from(MainActivity activity) {
        return getInstance(activity);
    }

    void initialize() {
        PortableOrgApplication.setAdsEnabled(true);
    }

    private MediationManager manager() {
        return PortableOrgApplication.isAdsEnabled() ? CAS.getManager() : null;
    }

    boolean isAdReady() {
        MediationManager manager = manager();
        return manager != null && manager.isInterstitialReady();
    }

    void showInterstitial() {
        if (isAdReady())
            manager().showInterstitial(activity, callback);
    }

    /**
     * Shown when CAS has a rewarded ad ready; watching it grants nothing here.
     */
    void showRewardedAd() {
        MediationManager manager = manager();
        if (manager != null && manager.isRewardedAdReady())
            manager.showRewardedAd(activity, callback);
    }

    /**
     * Back on the main screen, no full-screen ad is showing any more.
     */
    void resume() {
        adShownTime = 0;
    }

    void onAdClosed() {
        adShownTime = 0;
    }

    private final AdCallback callback = new AdCallback() {
        @Override
        public void onShown(AdStatusHandler handler) {
            adShownTime = System.currentTimeMillis();
        }

        @Override
        public void onShowFailed(String message) {
            onAdClosed();
        }

        @Override
        public void onClicked() { }

        @Override
        public void onComplete() { }

        @Override
        public void onClosed() {
            onAdClosed();
            if (MainActivity.This != null)
                MainActivity.This.hideSplash();
        }
    };
}
