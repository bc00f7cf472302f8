package io.fenmelio.appconsent.core.gcm.internal.datasource.preferences

/**
 * This interfaces defines the behaviour of a Consent Preferences Data Source
 */
internal interface ConsentPreferences {

    /** Saves a map of consent values in shared preferences */
    fun saveValues(map: Map<String, Boolean?>)

    /** Clears all previously saved consent values */
    fun clearValues()

    /** Whether ad_user_data can be used */
    val allowAdUserData: Boolean?

    /** Whether ad_storage can be used */
    val allowAdStorage: Boolean?

    /** Whether ad personalization is allowed */
    val allowAdPersonalizationSignals: Boolean?

    /** Whether analytics storage can be used */
    val allowAnalyticsStorage: Boolean?
}
