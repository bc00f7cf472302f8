package io.fenmelio.appconsent.core.gcm.internal.datasource

/**
 * Names of the four consent values this data source works with.
 */
internal object GcmConsentKeys {

    // Consent key names, each prefixed with appconsent_
    val consentKeys =
        arrayOf(
            "appconsent_analytics_storage",
            "appconsent_ad_storage",
            "appconsent_ad_user_data",
            "appconsent_ad_personalization_signals"
        )

}
