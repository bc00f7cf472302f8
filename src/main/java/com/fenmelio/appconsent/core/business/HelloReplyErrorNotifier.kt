/*
 * Reports a loading failure: every notice listener gets a LoadingError, and location listeners get
 * one too when a consentable is geolocation-based.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.AppConsentError
import com.fenmelio.appconsent.core.model.Consentable

private class HelloReplyErrorNotifier(
    private val core: AbstractCore,
    private val consentables: List<Consentable>,
    private val error: Throwable
) {
    fun invokeSuspend() {
        core.mNoticeListeners.forEach {
            it.onError(AppConsentError.LoadingError(error))
        }
        // With an empty consentable list, location listeners are not told.
        if (consentables.isNotEmpty() && consentables.any { it.isGeolocation() }) {
            core.mLocationListeners.forEach { it.onError(AppConsentError.LoadingError(error)) }
        }
    }
}
