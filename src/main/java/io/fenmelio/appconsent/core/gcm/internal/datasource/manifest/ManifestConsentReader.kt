/*
 * Reads the four Google Analytics default consent flags from the application's manifest meta-data
 * once, at construction, and exposes each as a nullable Boolean. The init block loads the
 * meta-data Bundle and copies only the keys that are present into an immutable map. Each getter
 * then looks up its own key, so null means the manifest did not set that flag. A failed lookup of
 * the application info leaves every value null.
 */
package io.fenmelio.appconsent.core.gcm.internal.datasource.manifest

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Reader for manifest-embedded GCM defaults.
 */
internal class ManifestConsentReader(context: Context) : ManifestConsentSource {

    /**
     * Starts empty so that every getter returns null when there is no meta-data; readBundle
     * replaces it once.
     */
    private var values = emptyMap<String, Boolean>()

    init {
        context.applicationContext.apply {
            // Errors are swallowed here, and a null metaData skips readBundle entirely.
            runCatching {
                packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                ).metaData?.run { readBundle(this) }
            }.onFailure {}
        }
    }

    override val allowAdUserData: Boolean?
        get() {
            return lookup(values, MANIFEST_AD_USER_DATA)
        }

    override val allowAdStorage: Boolean?
        get() {
            return lookup(values, MANIFEST_AD_STORAGE)
        }

    override val allowAdPersonalizationSignals: Boolean?
        get() {
            return lookup(values, MANIFEST_AD_PERSONALIZATION)
        }

    override val allowAnalyticsStorage: Boolean?
        get() {
            return lookup(values, MANIFEST_ANALYTICS_STORAGE)
        }

    private fun lookup(map: Map<String, Boolean>, key: String): Boolean? =
        if (map.containsKey(key)) map[key] else null

    private fun readBundle(bundle: Bundle) {
        values = mutableMapOf<String, Boolean>().apply {
            // Only keys that are present are copied, because getBoolean returns false for a
            // missing key, which would turn "not set" into "denied".
            if (bundle.containsKey(MANIFEST_ANALYTICS_STORAGE)) {
                put(MANIFEST_ANALYTICS_STORAGE, bundle.getBoolean(MANIFEST_ANALYTICS_STORAGE))
            }
            if (bundle.containsKey(MANIFEST_AD_STORAGE)) {
                put(MANIFEST_AD_STORAGE, bundle.getBoolean(MANIFEST_AD_STORAGE))
            }
            if (bundle.containsKey(MANIFEST_AD_USER_DATA)) {
                put(MANIFEST_AD_USER_DATA, bundle.getBoolean(MANIFEST_AD_USER_DATA))
            }
            if (bundle.containsKey(MANIFEST_AD_PERSONALIZATION)) {
                put(MANIFEST_AD_PERSONALIZATION, bundle.getBoolean(MANIFEST_AD_PERSONALIZATION))
            }
        }.toMap()
    }

    companion object {
        private const val MANIFEST_ANALYTICS_STORAGE = "google_analytics_default_allow_analytics_storage"
        private const val MANIFEST_AD_STORAGE = "google_analytics_default_allow_ad_storage"
        private const val MANIFEST_AD_USER_DATA = "google_analytics_default_allow_ad_user_data"
        private const val MANIFEST_AD_PERSONALIZATION = "google_analytics_default_allow_ad_personalization_signals"
    }
}
