/*
 * Collects Boolean values and, for each true one, asks the core to check UUID and GDPR readiness
 * with onReady.
 */
package com.fenmelio.appconsent.core.business

import kotlinx.coroutines.flow.FlowCollector

private class FirstLaunchCollector1(
    private val core: AbstractCore,
    private val onReady: () -> Unit
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            core.checkUUIDAndGDPRAreReady(onReady)
        }
    }
}
