/*
 * Wraps the given throwable in a ConsentError and passes it to every registered notice listener.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.AppConsentError

private class ConfigurationErrorNotifier(
    private val core: AbstractCore,
    private val error: Throwable
) {
    fun invokeSuspend() {
        core.mNoticeListeners.forEach {
            it.onError(AppConsentError.ConsentError(error))
        }
    }
}
