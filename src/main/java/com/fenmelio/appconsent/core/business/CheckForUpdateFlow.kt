/*
 * checkForUpdateWithCache runs when invoke is called, before any collection; its HelloReply is
 * wrapped in a single-element Flow.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.api.proto.HelloReply

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class CheckForUpdateFlow(private val core: AbstractCore) {
    suspend operator fun invoke(value: Boolean): Flow<HelloReply> =
        flowOf(core.mConsentRepository.checkForUpdateWithCache())
}
