/*
 * Handles a failed GDPR-country load quietly: the error is dropped, and the core ends up marked as
 * GDPR, the same as on success.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.api.proto.HelloReply

import io.fenmelio.appconsent.logger.ACLogger

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<HelloReply>.onLoadGdprCountryError(
    core: AbstractCore,
    e: Throwable,
) {
    // quiet fail
    core._isGDPRState.compareAndSet(false, true)
    ACLogger.d(AbstractCore.tag, "<< loadGDPRCountry")
}
