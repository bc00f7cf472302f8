package io.fenmelio.appconsent.core.gcm.internal.datasource.manifest

/**
 * Source for manifest consent information.
 */
internal interface ManifestConsentSource {

    /** Whether ad_user_data can be used */
    val allowAdUserData: Boolean?

    /** Whether ad_storage can be used */
    val allowAdStorage: Boolean?

    /** Whether ad personalization is allowed */
    val allowAdPersonalizationSignals: Boolean?

    /** Whether analytics storage can be used */
    val allowAnalyticsStorage: Boolean?

}
