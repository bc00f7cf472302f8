package com.velvovik.mediation.api

import android.app.Activity
import androidx.annotation.AnyThread
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdError

/**
 * Listener for receiving notifications when ad displayed.
 */
public interface MediationAdListener : DebugUnit {

    /**
     * Context service used to show the ad.
     */
    public val contextService: ContextService

    /**
     * Activity required to show the ad, or null.
     */
    public fun requireUIContext(ad: MediationAd): Activity?

    /**
     * Called when the ad is shown.
     */
    public fun onAdShowed(ad: MediationAd)

    /**
     * Called when the ad is dismissed.
     */
    public fun onAdDismissed(ad: MediationAd)

    /**
     * Called when the ad has expired.
     */
    @AnyThread
    public fun onAdExpired(ad: MediationAd)

    /**
     * Called when the user earned the reward.
     */
    public fun onUserEarnedReward(ad: MediationAd)

    /**
     * Called when the ad is clicked.
     */
    public fun onAdClicked(ad: MediationAd)

    /**
     * Called when the ad impression is recorded.
     */
    public fun onAdImpression(ad: MediationAd)

    /**
     * Called when the ad failed to show.
     */
    public fun onAdFailedToShow(ad: MediationAd, error: AdError)
}
