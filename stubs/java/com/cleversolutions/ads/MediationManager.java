// Stand-in for the CAS ad mediation SDK's MediationManager (com.cleversolutions.ads, not served here).
// It keeps what it was built with; there is no ad network here, so no ad ever loads or becomes ready.
package com.cleversolutions.ads;

import android.app.Activity;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class MediationManager {
    private static final String NOT_READY = "Ad not ready";

    private final String managerId;
    private final Set<AdType> adTypes;
    private final boolean testAdMode;

    public MediationManager(String managerId, AdType[] adTypes, boolean testAdMode) {
        this.managerId = managerId;
        this.adTypes = adTypes.length == 0 ? EnumSet.noneOf(AdType.class) : EnumSet.copyOf(Arrays.asList(adTypes));
        this.testAdMode = testAdMode;
    }

    public boolean isInterstitialReady() {
        return false;
    }

    public boolean isRewardedAdReady() {
        return false;
    }

    public void showInterstitial(Activity activity, AdCallback callback) {
        if (callback != null)
            callback.onShowFailed(NOT_READY);
    }

    public void showRewardedAd(Activity activity, AdCallback callback) {
        if (callback != null)
            callback.onShowFailed(NOT_READY);
    }
}
