/*
 * One listener object receives every IronSource demand-only banner callback, keyed by ad id, and
 * passes each one to the matching inherited registry notification. The same object creates the
 * private banner agents. An agent that is accepted by register builds a demand-only banner layout
 * sized from its own banner settings. It points that layout's events back at this object, starts
 * the load, and keeps the layout for getView. After an impression, or on dispose, the agent
 * unregisters itself and destroys the SDK banner.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal object DemandOnlyBannerListener
    : AgentRegistry(),
    ISDemandOnlyBannerListener {

    // Builds a banner agent for the unit id; the agent does not register with this object until
    // requestAd runs.
    fun createAgent(networkUnitId: String): MediationAgent {
        return DemandOnlyBannerAgent(networkUnitId)
    }

    override fun onBannerAdLoadFailed(adId: String, error: IronSourceError?) {
        notifyLoadFailed(adId, error)
    }

    override fun onBannerAdLoaded(adId: String) {
        notifyLoaded(adId)
    }

    override fun onBannerAdClicked(adId: String) {
        notifyClicked(adId)
    }

    // A shown banner is reported through notifyRevenuePaid; no separate shown event is sent.
    override fun onBannerAdShown(adId: String) {
        notifyRevenuePaid(adId)
    }

    override fun onBannerAdLeftApplication(adId: String) {
    }

    private class DemandOnlyBannerAgent(
        networkUnitId: String
    ) : MediationBannerAgent(networkUnitId) {

        /**
         * Returned by getView; it is set after the load call starts and cleared on dispose.
         */
        private var bannerLayout: ISDemandOnlyBannerLayout? = null

        init {
            waitForPayments = true
        }

        override fun requestAd() {
            // Nothing is created or loaded unless register accepts this agent.
            if (register(this)) {
                val activity = findActivity()
                val layout = IronSource.createBannerForDemandOnly(activity, toBannerSize())
                layout.layoutParams = createLayoutParams()
                // The layout reports to the shared listener object, which routes each callback by
                // ad id.
                layout.setBannerDemandOnlyListener(DemandOnlyBannerListener)
                IronSource.loadISDemandOnlyBanner(activity, layout, unitId)
                setBannerLayout(layout)
            }
        }

        override fun getView(): ISDemandOnlyBannerLayout? = bannerLayout

        fun setBannerLayout(layout: ISDemandOnlyBannerLayout?) {
            bannerLayout = layout
        }

        private fun destroyBanner() {
            // With no layout there is no SDK banner to destroy.
            val view = view ?: return
            // The SDK destroy call runs only when unregister succeeds and the layout still holds a
            // banner view that is not yet destroyed.
            if (unregister(this) && view.bannerView != null && view.isDestroyed.not()) {
                IronSource.destroyISDemandOnlyBanner(unitId)
            }
        }

        override fun impressionComplete() {
            destroyBanner()
            // After one impression the banner is torn down and reported through onAdFailedToLoad
            // with the message "Impression done".
            onAdFailedToLoad("Impression done", 1, 0)
        }

        override fun disposeAd() {
            super.disposeAd()
            // This must run before the layout is cleared, because destroyBanner reads view, which
            // returns bannerLayout; clearing it first would skip the SDK destroy.
            destroyBanner()
            setBannerLayout(null)
        }
    }
}
