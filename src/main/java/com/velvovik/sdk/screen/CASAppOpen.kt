/*
 * Adapts an AppOpenAd2 loader to the ScreenAdContent interface, forwarding every property and call
 * to it, including the autoshow flag. The loader is built from the optional context and casId; the
 * casId-only constructor passes a null context. Loading passes the given context and 0 to loadAd,
 * showing hands the activity to showForActivity, and destroy discards any pending ad on the
 * loader.
 */
package com.velvovik.sdk.screen

import android.app.Activity
import android.content.Context
import com.velvovik.internal.content.screen.AppOpenAd2
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.OnAdImpressionListener

class CASAppOpen : ScreenAdContent {

    private val adLoader: AppOpenAd2

    var isAutoshowEnabled: Boolean
        get() = adLoader.autoShowEnabled
        set(value) {
            adLoader.autoShowEnabled = value
        }

    constructor(casId: String) {
        adLoader = AppOpenAd2(null, casId)
    }

    constructor(context: Context?, casId: String) {
        adLoader = AppOpenAd2(context, casId)
    }

    /**
     * The setter writes the callback onto the loader's request cast to ScreenAdRequest, while the
     * getter reads it back through getScreenCallback, so the two go through different paths on the
     * loader.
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

    fun show(activity: Activity?) {
        adLoader.showForActivity(activity, false)
    }

    override fun destroy() {
        adLoader.destroyPendingAd()
    }
}
