/*
 * Turns an accept-all request into exactly one AllowAll action emitted to the caller's collector.
 */
package com.fenmelio.appconsent.core.business

import com.fenmelio.appconsent.core.model.reducer.action.AllowAll

import kotlinx.coroutines.flow.FlowCollector

internal class AcceptAllAndQuitFlow(
    private val excludeGeoloc: Boolean,
    private val core: AbstractCore
) {
    suspend operator fun invoke(collector: FlowCollector<AllowAll>) {
        // With excludeGeoloc, AllowAll gets tryToExtractPurposeGeolocFrom's result on the DAO's
        // temporary state; otherwise it is built without arguments.
        collector.emit(
            if (excludeGeoloc) AllowAll(core.tryToExtractPurposeGeolocFrom(core.mStateDao.temporaryState))
            else AllowAll()
        )
    }
}
