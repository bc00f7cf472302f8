/*
 * Adapts a RewardedAd2 loader to the ScreenAdContent interface, forwarding the callback, content
 * info, impression listener, autoload flag, load and destroy calls to it. The loader is built from
 * the optional context and casId; the casId-only constructor passes a null context. On top of the
 * interface, it controls whether interstitial ads may fill rewarded requests, and its show method
 * needs a reward listener, which is handed to the loader before the ad is presented.
 */
package com.velvovik.sdk.screen

import android.app.Activity
import android.content.Context
import androidx.annotation.MainThread
import com.velvovik.internal.content.screen.RewardedAd2
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.OnAdImpressionListener
import com.cleversolutions.ads.android.CAS

class CASRewarded : ScreenAdContent {

    private val adLoader: RewardedAd2

    var isExtraFillInterstitialAdEnabled: Boolean
        get() = adLoader.extraFillInterstitialAdEnabled ?: CAS.settings.allowInterstitialAdsWhenVideoCostAreLower
        set(value) {
            adLoader.extraFillInterstitialAdEnabled = value
        }

    constructor(casId: String) {
        adLoader = RewardedAd2(null, casId)
    }

    constructor(context: Context?, casId: String) {
        adLoader = RewardedAd2(context, casId)
    }

    /**
     * The setter writes the callback onto the loader's request cast to ScreenAdRequest, while the
     * getter reads it back through getScreenCallback.
     */
    override var contentCallback: ScreenAdContentCallback?
        get() = adLoader.getScreenCallback()
        set(value) {
            (adLoader.request as ScreenAdRequest).contentCallback = value
        }

    override val contentInfo: AdContentInfo?
        get() = adLoader.contentInfo

    override var onImpressionListener: OnAdImpressionListener?
        get() = adLoader.onImpressionListener
        set(value) {
            adLoader.onImpressionListener = value
        }

    override var isAutoloadEnabled: Boolean
        get() = adLoader.autoloadEnabled
        set(value) {
            adLoader.autoloadEnabled = value
        }

    override val isLoaded: Boolean get() = adLoader.isReadyToShow()

    override fun load(context: Context?) {
        adLoader.loadAd(context, 0)
    }

    /**
     * Presents the ad on activity.
     *
     * @param activity The activity from which to present the ad content.
     * @param listener A listener for tracking whether the user
     * receives a reward from the ad's playback.
     */
    @MainThread
    fun show(activity: Activity?, listener: OnRewardEarnedListener) {
        // The listener is attached and the reward flag is reset to false before showForActivity,
        // so each show starts with the flag cleared.
        adLoader.rewardEarnedListener = listener
        adLoader.rewardEarnedFlag.set(false)
        adLoader.showForActivity(activity, false)
    }

    override fun destroy() {
        adLoader.destroyPendingAd()
    }
}
