package com.dortalix.portableorg;

import android.app.Activity;

import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.MediationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad network with an interstitial and a rewarded ad ready (a shadow of the CAS manager
 * stand-in): records which ad the app shows and over which activity.
 */
@Implements(MediationManager.class)
public class ReadyAds {
    static final List<String> shown = new ArrayList<>();
    static Activity over;

    @Implementation
    public boolean isInterstitialReady() {
        return true;
    }

    @Implementation
    public boolean isRewardedAdReady() {
        return true;
    }

    @Implementation
    public void showInterstitial(Activity activity, AdCallback callback) {
        shown.add("interstitial");
        over = activity;
    }

    @Implementation
    public void showRewardedAd(Activity activity, AdCallback callback) {
        shown.add("rewarded");
        over = activity;
    }
}
