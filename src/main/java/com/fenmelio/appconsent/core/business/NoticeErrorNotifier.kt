/*
 * Sends a LoadingError wrapping the failure to each notice listener, then to each location
 * listener if any consentable reports geolocation.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.AppConsentError
import com.fenmelio.appconsent.core.model.Consentable

private class NoticeErrorNotifier(
    private val core: AbstractCore,
    private val consentables: List<Consentable>,
    private val error: Throwable
) {
    fun invokeSuspend() {
        core.mNoticeListeners.forEach {
            it.onError(AppConsentError.LoadingError(error))
        }
        // Notice listeners are notified first; an empty consentable list skips the location
        // listeners.
        if (consentables.isNotEmpty() && consentables.any { consentable -> consentable.isGeolocation() }) {
            core.mLocationListeners.forEach { it.onError(AppConsentError.LoadingError(error)) }
        }
    }
}
