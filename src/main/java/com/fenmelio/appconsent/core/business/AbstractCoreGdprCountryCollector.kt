/*
 * A flow collector that ends the GDPR-country load: any HelloReply it receives marks the core as
 * GDPR, and its contents go unused.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.api.proto.HelloReply

import io.fenmelio.appconsent.logger.ACLogger

import kotlinx.coroutines.flow.FlowCollector

internal class AbstractCoreGdprCountryCollector(
    private val core: AbstractCore,
) :
    FlowCollector<HelloReply> {
    override suspend fun emit(value: HelloReply) {
        // This sets the flag only if it is still false; a true flag is left as it is.
        core._isGDPRState.compareAndSet(false, true)
        ACLogger.d(AbstractCore.tag, "<< loadGDPRCountry")
    }
}
