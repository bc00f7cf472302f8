/*
 * Connects the AppLovin SDK to the mediation layer. initAds collects ad unit IDs from
 * configurations whose label starts with "Core", applies privacy, logging, mute and package
 * settings, then starts the SDK with this object as its init listener. onSdkInitialized later
 * completes the stored init request. Each loadAd overload returns one of three things: a Core
 * loader, which must pass validateUnitId against the collected IDs; a non-Core loader built from
 * the raw unit ID; or the base class result. Because Core loads need those collected IDs, initAds
 * must run first. The SDK instance is kept in AppLovinBridge, where loaders and the mute and
 * privacy callbacks read it.
 */
package com.velvovik.adapters

import android.util.Log
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdk.SdkInitializationListener
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.velvovik.adapters.applovin.AppLovinBannerAdLoader
import com.velvovik.adapters.applovin.AppLovinInterstitialAdLoader
import com.velvovik.adapters.applovin.AppLovinRewardedAdLoader
import com.velvovik.adapters.applovin.core.AppLovinBridge
import com.velvovik.adapters.applovin.core.AppLovinCoreBannerAdLoader
import com.velvovik.adapters.applovin.core.AppLovinCoreFullscreenAdLoader
import com.velvovik.adapters.applovin.core.AppLovinCoreRewardedAdLoader
import com.velvovik.adapters.applovin.core.AppLovinNativeAdLoader
import com.velvovik.adapters.applovin.disableAutoInitMediationDebugger
import com.velvovik.adapters.applovin.disableThrowOnUninitializedAdUnitId
import com.velvovik.adapters.applovin.setPackageNameOverride
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import org.json.JSONException

open class AppLovinAdapter : MediationAdapterBase(), SdkInitializationListener {

    /**
     * This is the same string passed as plugin version on the non-Core init path.
     */
    override val adapterVersion: String get() = "13.3.1.1"
    override val sdkVersion: String
        get() = AppLovinSdk.VERSION
    override val minSDKVersion: String?
        get() = "13.3.1"
    override val activityClass: Class<*>
        get() = AppLovinFullscreenActivity::class.java

    /**
     * Holds the unit IDs collected from Core configurations during initAds, and validateUnitId
     * accepts only these. Nothing in this class clears it, so repeated initAds calls add to it.
     */
    private val adUnitIds = HashSet<String>()
    /**
     * Caches only the first native loader created; loadAd for native reuses it when a later
     * request names the same unit.
     */
    private var nativeAdLoader: AppLovinNativeAdLoader? = null

    /**
     * Reads false while AppLovinBridge.sdk is still null.
     */
    override val isInitialized: Boolean
        get() = AppLovinBridge.sdk?.isInitialized == true

    override fun initAds(request: MediationInitAdRequest) {
        // Rejects any App ID whose length is not exactly 86 with error code 10, which includes an
        // empty ID.
        if (request.appID.length != 86) {
            request.onFailure(AdError(10, "App Id is empty or invalid"))
            return
        }

        // The suffix becomes "_idmrec", so parameter keys ending in "_id" or "_idmrec" are both
        // collected as unit IDs.
        val mrecId = "_id" + "mrec"
        request.configurations.forEach { adapterConfig ->
            val adapterId = adapterConfig.unitLabel

            // Only "Core" labelled configurations contribute IDs. Null parameter values are
            // skipped and duplicates collapse in the set.
            if (adapterId.startsWith("Core")) {
                adapterConfig.parameterKeys.forEach { key ->
                    if (key.endsWith("_id") || key.endsWith(mrecId)) {
                        val paramValue = adapterConfig.getStrParameter(key)
                        if (paramValue != null)
                            adUnitIds.add(paramValue)
                    }
                }
            }
        }

        // This flag picks the COPPA error code below and the mediation provider passed to the SDK.
        val hasCoreUnitIds = adUnitIds.isNotEmpty()
        // A COPPA request fails before the SDK is obtained: code 10 if Core IDs were found,
        // otherwise 2. A null flag is treated as not applying. IDs already collected stay in
        // adUnitIds.
        if (request.privacy.isAppliesCOPPA == true) {
            request.onFailure(
                AdError(
                    if (hasCoreUnitIds) 10 else 2,
                    "Blocked under COPPA restrictions"
                )
            )
            return
        }

        val context = contextService.context
        // Privacy flags reach AppLovinPrivacySettings before the SDK instance is fetched and
        // initialized.
        onUserPrivacyChanged(request.privacy)
        val sdk = AppLovinSdk.getInstance(context)
        // Publishes the instance for the loaders, the mute callback and isInitialized.
        AppLovinBridge.sdk = sdk
        // Only a value of 1 enables preload. When the parameter is absent, the current
        // AppLovinBridge.usePreload value is used as the default, so it is kept.
        AppLovinBridge.usePreload = request.getIntParameter(
            "use_preload",
            if (AppLovinBridge.usePreload) 1 else 0
        ) == 1

        sdk.settings.let { settings ->
            val packageName = context.applicationContext.packageName
            val packageOverridden = request.getStrParameter("override_package")
            // The override applies only when it is non-empty and differs from the app's real
            // package name.
            if (!packageOverridden.isNullOrEmpty() && packageName != packageOverridden) {
                if (CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag: Override AL App package name to $packageOverridden")
                }
                // Test requests pass the override as an SDK extra parameter. Otherwise it goes
                // through setPackageNameOverride, which only logs a warning if it fails.
                if (request.isTestRequest) {
                    settings.setExtraParameter(
                        "package_name_override",
                        packageOverridden
                    )
                } else {
                    setPackageNameOverride(packageOverridden)
                }
            }

            // With debug logs on, verbose logging is enabled. Otherwise two extra parameters
            // silence logging and request release mode.
            if (request.isDebugLogsEnabled) {
                settings.isVerboseLogging = true
            } else {
                settings.setExtraParameter("disable_all_logs", "true")
                settings.setExtraParameter("run_in_release_mode", "true")
            }

            // The user identifier is set only when CAS targeting has a user ID.
            CAS.targetingOptions.userID?.let(settings::setUserIdentifier)
            settings.termsAndPrivacyPolicyFlowSettings.isEnabled = false
            // This sets the initial mute state; onMuteAdSoundsChanged updates it later.
            settings.isMuted = CAS.settings.mutedAdSounds
            settings.isCreativeDebuggerEnabled = false

            if (hasCoreUnitIds) {
                // disableAutoInitMediationDebugger throws on failure. runCatching turns that into
                // a debug-mode log, so init continues.
                runCatching { sdk.disableAutoInitMediationDebugger() }.onFailure {
                    if (CAS.settings.debugMode) {
                        Log.println(Log.DEBUG, "CAS.AI", "$logTag: $it")
                    }
                }
            }
        }

        // With Core IDs, the SDK is built with provider "max" and the collected IDs. Otherwise it
        // uses provider "cas" with the adapter version as plugin version.
        val sdkConfig = AppLovinSdkInitializationConfiguration.builder(request.appID).apply {
            if (hasCoreUnitIds) {
                setMediationProvider("max")
                setAdUnitIds(adUnitIds.toMutableList())
            } else {
                setMediationProvider("cas")
                setPluginVersion("13.3.1.1")
            }
        }.build()
        // Completion arrives asynchronously in onSdkInitialized, because this adapter is passed as
        // the listener.
        sdk.initialize(sdkConfig, this)
    }

    /**
     * Returns the unit ID only if it is 16 characters long and was collected by initAds. Otherwise
     * it reports error 10 on the request and returns null, so the caller returns no loader.
     * Example: a 16-character ID that came from a non-Core configuration fails as "not
     * configured".
     */
    private fun validateUnitId(request: MediationAdUnitRequest): String? {
        val unitId = request.unitId
        if (unitId.length != 16) {
            request.onFailure(AdError(10, "Placement ID '$unitId' must be 16 chars long"))
            return null
        }
        if (adUnitIds.contains(unitId)) return unitId
        request.onFailure(AdError(10, "Placement ID '$unitId' is not configured"))
        return null
    }

    @Throws(JSONException::class)
    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        // Core banners use the Core loader for every size id except 3, which falls back to the
        // base class. Non-Core banners are handled here only for size ids 0 and 1.
        return if (request.unitLabel.startsWith("Core")) {
            if (request.adSizeId != 3) {
                validateUnitId(request)?.let { AppLovinCoreBannerAdLoader(it) }
            } else {
                super.loadAd(request)
            }
        } else if (request.adSizeId == 0 || request.adSizeId == 1) {
            AppLovinBannerAdLoader(request.unitId)
        } else {
            super.loadAd(request)
        }
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return if (request.unitLabel.startsWith("Core")) {
            validateUnitId(request)?.let {
                AppLovinCoreFullscreenAdLoader(it, MaxAdFormat.INTERSTITIAL)
            }
        } else {
            // Non-Core units skip validateUnitId and pass the raw unit ID straight to the loader.
            AppLovinInterstitialAdLoader(request.unitId)
        }
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return if (request.unitLabel.startsWith("Core")) {
            validateUnitId(request)?.let {
                AppLovinCoreRewardedAdLoader(it)
            }
        } else {
            AppLovinRewardedAdLoader(request.unitId)
        }
    }

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? {
        return if (request.unitLabel.startsWith("Core")) {
            validateUnitId(request)?.let {
                AppLovinCoreFullscreenAdLoader(it, MaxAdFormat.APP_OPEN)
            }
        } else {
            // Non-Core app-open requests use the interstitial loader, so they load and show as
            // interstitials.
            AppLovinInterstitialAdLoader(request.unitId)
        }
    }

    @Throws(JSONException::class)
    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        return if (request.unitLabel.startsWith("Core")) {
            validateUnitId(request)?.let { unitId ->
                val sdk = AppLovinBridge.getSdkFor(request) ?: return null
                // Example with units A, B, A: the first A creates and caches a loader, B gets a
                // new uncached loader, and the second A reuses the cached one.
                nativeAdLoader.let { lastLoader ->
                    if (lastLoader == null) {
                        AppLovinNativeAdLoader(request, sdk).also {
                            nativeAdLoader = it
                        }
                    } else if (lastLoader.adUnitId == unitId) {
                        lastLoader
                    } else {
                        AppLovinNativeAdLoader(request, sdk)
                    }
                }
            }
        } else {
            super.loadAd(request)
        }
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        // Has no effect until the SDK is set. initAds then reads CAS.settings.mutedAdSounds
        // instead.
        AppLovinBridge.sdk?.settings?.isMuted = muted
    }

    override fun onSdkInitialized(config: AppLovinSdkConfiguration?) {
        // The mediation debugger opens only when the OpenTestSuit metadata equals "max".
        if (getMetaData("OpenTestSuit") == "max") {
            AppLovinBridge.sdk?.showMediationDebugger()
        }
        AppLovinBridge.sdk?.disableThrowOnUninitializedAdUnitId()
        // Completes the init request regardless of config, which may be null.
        initRequest.onSuccess()
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // Consent and do-not-sell are forwarded only when known. A null leaves the AppLovin
        // setting unchanged.
        privacy.hasConsent(5)?.let {
            AppLovinPrivacySettings.setHasUserConsent(it)
        }
        privacy.isOptOutSaleUS?.let {
            AppLovinPrivacySettings.setDoNotSell(it)
        }
    }
}
